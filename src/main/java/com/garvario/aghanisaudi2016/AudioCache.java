package com.garvario.aghanisaudi2016;

/**
 * The audio cache: for each resource URI, the local file it is downloaded to, its size, whether
 * the download is complete and its state. AudioCacheMap holds it; AudioCacheService forwards to it.
 */
public interface AudioCache {

	String getFilePath(String resource);

	/**
	 * In AudioCacheMap this only computes a path. setFilePath is what records it in an entry.
	 */
	String generateFilePath(String resource);

	boolean hasItem(String resource);

	CacheItem getItem(String resource);

	String getCacheDirectory();

	boolean isCached(String resource);

	void setStatus(String resource, CacheState status);

	CacheState getStatus(String resource);

	void setFilePath(String resource, String filePath);

	void setDownloaded(String resource, boolean downloaded);

	String getFileName(String resource);

	/**
	 * AudioCacheMap keeps one listener, and each call replaces the previous one.
	 */
	void setListener(AudioCacheListener listener);

	/**
	 * Sizes are int, so a file over Integer.MAX_VALUE bytes (about 2 GB) cannot be recorded.
	 */
	void setSize(String resource, int size);

	void setSizeAndStatus(String resource, int size, CacheState status);
}
