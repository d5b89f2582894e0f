package com.garvario.aghanisaudi2016;

import java.io.Serializable;

/**
 * One entry of the audio cache: the resource URI, the local file it is downloaded to, its size,
 * whether the download is complete, and its state.
 */
public class CacheItem implements Serializable {

	/**
	 * A fixed version keeps saved cache files readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	final String uri;
	String filePath = "";
	String fileName = "";
	int size;
	boolean downloaded;
	CacheState state = CacheState.NONE;

	CacheItem(String uri) {
		this.uri = uri;
	}

	/**
	 * An entry for no resource, returned where a lookup finds nothing.
	 */
	public static CacheItem empty() {
		// An empty URI marks no resource. The entry is in state NONE and not downloaded.
		return new CacheItem("");
	}

	public CacheState getState() {
		return state;
	}

	public boolean isDownloaded() {
		return downloaded;
	}
}
