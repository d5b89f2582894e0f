package com.garvario.aghanisaudi2016;

/**
 * Notified on the main thread when the status of a live stream (its 7.html page) is loaded.
 */
public interface MetadataListener
{
	/**
	 * Called with the stream status, or StreamMetadata.empty() when it could not be read.
	 * 
	 * @param metadata the stream status, never null.
	 */
	void onStreamMetadata(StreamMetadata metadata);
}
