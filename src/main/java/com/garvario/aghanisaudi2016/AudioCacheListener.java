package com.garvario.aghanisaudi2016;

/**
 * Told by the audio cache when an entry changes state or fails.
 */
public interface AudioCacheListener {

	/**
	 * AudioCacheMap calls this from setStatus and setSizeAndStatus, on the caller's thread, after
	 * the new state is stored.
	 */
	void onStatusChanged(String resource, CacheState status);

	void onError(String resource, String message);
}
