package com.garvario.aghanisaudi2016;

/**
 * State of the player. Sent by name in the STATE_CHANGED broadcast and stored by name under the
 * preference key playerState, so the constants keep their mixed case.
 */
public enum PlaybackState {
	/**
	 * The adapter shows these names, exactly as written, on the current track's row.
	 */
	Preparing, Playing, Paused, Stopped
}
