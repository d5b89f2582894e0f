package com.garvario.aghanisaudi2016;

/**
 * State of a track in the audio cache: its download, and whether it is being played. Sent by
 * name in the cache service's STATUS_CHANGE broadcast.
 */
public enum CacheState {
	/**
	 * Sent by name, so renaming a constant changes what receivers get.
	 */
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, ERROR, CANCELLED, PLAYING, PAUSED, STOPPED, STREAMING
}
