package com.garvario.aghanisaudi2016;

/**
 * Status of a playlist manager's last load, expansion or save. Persisted by name under the key
 * STATUS of the manager's preferences.
 */
public enum PlaylistStatus {
	/**
	 * Stored by name, so renaming a constant loses the status saved under it.
	 */
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, EXPANDING, EXPANDED,
	ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
