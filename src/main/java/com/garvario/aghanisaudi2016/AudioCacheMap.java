package com.garvario.aghanisaudi2016;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * The audio cache as a map from resource URI to CacheItem. It travels between the services as a
 * Parcelable, and its items are written to the cache file serialized; the listener goes with neither.
 */
public class AudioCacheMap implements AudioCache, Parcelable {

	/**
	 * Shared empty cache; no listener may be set on it.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * This field is package-private so AudioCacheLoader can replace it with the map read from the
	 * file.
	 */
	HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private AudioCacheListener listener;

	public AudioCacheMap() {
	}

	@SuppressWarnings("unchecked")
	private AudioCacheMap(Parcel in) {
		// No listener is restored, so an unparcelled map reports nothing until setListener is
		// called.
		items = (HashMap<String, CacheItem>) in.readSerializable();
	}

	/**
	 * The entry of a resource, added when it is not there yet.
	 */
	private CacheItem itemFor(String resource) {
		// Setters create entries through this method, while getters never add one. A setter on an
		// unknown resource therefore creates its entry.
		CacheItem item = items.get(resource);
		if (item == null) {
			item = new CacheItem(resource);
			items.put(resource, item);
		}
		return item;
	}

	private void statusChanged(String resource, CacheState status) {
		if (listener != null)
			listener.onStatusChanged(resource, status);
	}

	@Override
	public String getFilePath(String resource) {
		CacheItem item = items.get(resource);
		// An unknown resource gives "" rather than null.
		return item != null ? item.filePath : "";
	}

	/**
	 * The file a resource is downloaded to: in the cache directory, named after the last part of
	 * the URI with the URI's hash in front, so the same resource always gets the same file.
	 */
	@Override
	public String generateFilePath(String resource) {
		String name = Uri.parse(resource).getLastPathSegment();
		if (name == null)
			name = "";
		// For example, a URI ending in /song.mp3 gives <cache dir>/<hex hash>_song.mp3. A URI with
		// no path segment gives just "<hex hash>_".
		return new File(getCacheDirectory(), Integer.toHexString(resource.hashCode()) + "_" + name).getPath();
	}

	@Override
	public boolean hasItem(String resource) {
		return items.containsKey(resource);
	}

	@Override
	public CacheItem getItem(String resource) {
		CacheItem item = items.get(resource);
		// An unknown resource gives CacheItem.empty(), and the map is left unchanged.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getCacheDirectory() {
		// This is a fixed path on external storage, so the directory is the same across calls.
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.garvario.aghanisaudi2016/cache/audio").getPath();
	}

	@Override
	public boolean isCached(String resource) {
		CacheItem item = items.get(resource);
		return item != null && item.downloaded;
	}

	@Override
	public void setStatus(String resource, CacheState status) {
		itemFor(resource).state = status;
		// The state is stored before the listener is told, so a listener calling getStatus sees
		// the new value.
		statusChanged(resource, status);
	}

	@Override
	public CacheState getStatus(String resource) {
		CacheItem item = items.get(resource);
		return item != null ? item.state : CacheState.NONE;
	}

	@Override
	public void setFilePath(String resource, String filePath) {
		CacheItem item = itemFor(resource);
		item.filePath = filePath;
		// fileName is always the last element of filePath, so the two stay in step.
		item.fileName = new File(filePath).getName();
	}

	@Override
	public void setDownloaded(String resource, boolean downloaded) {
		// setDownloaded and setSize do not notify the listener; only status changes do.
		itemFor(resource).downloaded = downloaded;
	}

	@Override
	public String getFileName(String resource) {
		CacheItem item = items.get(resource);
		return item != null ? item.fileName : "";
	}

	@Override
	public void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setSize(String resource, int size) {
		itemFor(resource).size = size;
	}

	@Override
	public void setSizeAndStatus(String resource, int size, CacheState status) {
		CacheItem item = itemFor(resource);
		item.size = size;
		item.state = status;
		statusChanged(resource, status);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the items go into the parcel; the listener is left behind.
		dest.writeSerializable(items);
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			return new AudioCacheMap(in);
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
