package com.garvario.aghanisaudi2016;

/**
 * Notified on the main thread when the MediaMetadata of a bundled track or a remote file is loaded.
 */
public interface MediaMetadataListener2
{
	/**
	 * Called with the loaded metadata, or MediaMetadata.empty() when it could not be read.
	 * 
	 * @param metadata the loaded metadata, never null.
	 */
	void onMediaMetadata(MediaMetadata metadata);
}
