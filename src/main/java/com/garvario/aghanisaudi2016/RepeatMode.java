package com.garvario.aghanisaudi2016;

/**
 * What happens at the end of a track: stop after the last track, repeat the current track, or
 * start the list again. Stored by name under the preference key REPEAT_MODE.
 */
public enum RepeatMode {
	/**
	 * Saved playlists store these names, so renaming a constant breaks loading them.
	 */
	OFF, ONE_TRACK, ALL_TRACKS
}
