package com.garvario.aghanisaudi2016;

/**
 * The kind of player chosen in the playback preferences.
 */
public enum PlayerType {
	/**
	 * The only value, and the one PodcastPreferences returns.
	 */
	STREAM
}
