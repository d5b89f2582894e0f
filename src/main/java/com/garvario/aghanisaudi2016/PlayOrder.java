package com.garvario.aghanisaudi2016;

/**
 * The order in which a playlist is played. Stored by name under the preference key PLAYLIST_MODE.
 */
public enum PlayOrder {
	/**
	 * Saved playlists store these names, so renaming a constant breaks loading them.
	 */
	SEQUENTIAL, SHUFFLE
}
