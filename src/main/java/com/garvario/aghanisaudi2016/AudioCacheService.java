/*
 * Runs as an Android service that owns the in-memory audio cache and exposes it through the
 * AudioCache interface, returning empty defaults once the cache is gone. Long work goes to other
 * services: AudioCacheLoader and AudioCacheSaver load and save the cache under a file name, and
 * FileDownloader fetches audio. Each reports back by broadcast to one of three receivers
 * registered in onCreate, which update this service's fields and re-broadcast under AudioCache
 * actions. Shared state is the cache plus the saving, loading and pending file names. requestLoad
 * saves the current cache before loading another, and onDestroy saves the loaded file one last
 * time.
 */
package com.garvario.aghanisaudi2016;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
	
	/**
	 * Replaced as a whole when a load finishes and set to null in onDestroy, after which every
	 * delegating method returns its default.
	 */
	AudioCache cache;
	AudioCacheListener listener;
	/**
	 * Each flag is true from the start of a save or load until its receiver sees the result, and
	 * is also reset in onCreate and onDestroy.
	 */
	boolean saving, loading;
	/**
	 * Name of the file the current cache came from; set when a load completes, and saved in
	 * onDestroy and before requestLoad loads a different file.
	 */
	String pendingSaveFile = "";
	/**
	 * A load waiting for a save to finish; the saver receiver starts it, and it is cleared once
	 * started or once the same file turns out to be loaded already.
	 */
	String pendingLoadFile = "";
	/**
	 * Names of the operations in flight, compared by the receivers with each result's FILENAME;
	 * both are null until onCreate sets them to empty.
	 */
	String savingFile, loadingFile;
	private final Handler handler = new Handler();
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	
	public AudioCacheService() {
		super();
		this.cache = new AudioCacheMap();
	}
	
	/**
	 * Starts AudioCacheLoader for fileName and records it as the file in flight, so the loader
	 * receiver accepts only its result. A request for the file already loading is dropped. A
	 * different file replaces loadingFile, so the earlier load's result is then ignored.
	 * Package-private because the saver receiver calls it.
	 */
	void loadCache(String fileName) {
		if (fileName == null || fileName.length() <= 0)
			return;
		
		if (cache == null)
			return;
		
		if (fileName.equals(this.loadingFile))
			return;
		
		Intent i = new Intent(this, AudioCacheLoader.class);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FILENAME", fileName);
		// Set before startService so that the result broadcast finds loadingFile already naming
		// this file.
		this.loading = true;
		this.loadingFile = fileName;
		this.startService(i);
		if (fileName.equals(pendingLoadFile))
			pendingLoadFile = "";
	}
	
	/**
	 * Starts AudioCacheSaver with the cache, cast to AudioCacheMap so it travels as a parcelable
	 * extra. It records fileName as savingFile so that only this save's result is handled. A
	 * repeat request for the name already being saved is dropped.
	 */
	private void saveCache(String fileName) {
		if (fileName == null || fileName.length() <= 0)
			return;
		
		if (cache == null)
			return;
				
		if (fileName.equals(this.savingFile))
			return;
		
		Intent i = new Intent(this, AudioCacheSaver.class);
		i.putExtra("com.garvario.aghanisaudi2016.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FILENAME", fileName);
		this.saving = true;
		this.savingFile = fileName;
		this.startService(i);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return new ServiceBinder(this);
	}

	/**
	 * From Android 13 (API 33) on, receivers registered at runtime must state whether they are
	 * exported; RECEIVER_NOT_EXPORTED limits them to this app's broadcasts. Earlier versions take
	 * no flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onCreate() {
		// A cache equal to AudioCacheMap.EMPTY is replaced too, so the service starts with a new
		// map.
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		
		// Routes cache changes to ServiceCacheListener until a finished load replaces both the
		// cache and its listener.
		cache.setListener(new ServiceCacheListener(this));
		
		// The null checks make each receiver register at most once, and onDestroy nulls the fields
		// again after unregistering.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.garvario.aghanisaudi2016.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.garvario.aghanisaudi2016.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.garvario.aghanisaudi2016.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				this.registerAppReceiver(downloaderReceiver, filter);
			}
		}

		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.garvario.aghanisaudi2016.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.garvario.aghanisaudi2016.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				this.registerAppReceiver(saverReceiver, filter);
				// Also turns savingFile from null into an empty string before any receiver
				// compares against it.
				this.saving = false;
				this.savingFile = "";
			}
		}

		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.garvario.aghanisaudi2016.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.garvario.aghanisaudi2016.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				this.registerAppReceiver(loaderReceiver, filter);
				this.loading = false;
				this.loadingFile = "";
			}
		}
	}

	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			this.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			this.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			this.saving = false;
			this.savingFile = "";
		}

		if (loaderReceiver != null) {
			this.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			this.loading = false;
			this.loadingFile = "";
		}
		
		// Runs while cache is still set, since saveCache returns at once on a null cache. With no
		// file loaded, the empty name makes this a no-op.
		saveCache(pendingSaveFile);

		if (cache != null)
			cache.setListener(null);

		cache = null;
	}

	/**
	 * Dispatches requests sent through startService by their action. START_NOT_STICKY keeps the
	 * system from recreating the service after it is killed unless intents are still pending.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		
		// START only brings the service up, which runs onCreate and registers the receivers.
		if (action.equals("com.garvario.aghanisaudi2016.AudioCache.action.START")) {
		} else if (action.equals("com.garvario.aghanisaudi2016.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FILENAME");
			// Missing or empty names fall back to the default cache file, for both save and load.
			if (fileName == null || fileName.length() == 0)
				fileName = "com.garvario.aghanisaudi2016_cache.dat";
			
			this.saveCache(fileName);
		} else if (action.equals("com.garvario.aghanisaudi2016.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FILENAME");
			if (fileName == null || fileName.length() == 0)
				fileName = "com.garvario.aghanisaudi2016_cache.dat";
			
			this.loadCache(fileName);
		} else if (action.equals("com.garvario.aghanisaudi2016.AudioCache.action.SET_ITEM")) {
			// service does nothing
		} else if (action.equals("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.garvario.aghanisaudi2016.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
			// The boolean result is dropped; a refusal such as no network sends no broadcast.
			this.download(fromUri, overwrite, autoplay);
		} else if (action.equals("com.garvario.aghanisaudi2016.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FROM_URI");
			this.deleteCached(fromUri);
		}

		return START_NOT_STICKY;
	}

	/**
	 * Returning true asks the system to call onRebind when clients bind again later.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	/**
	 * This and the AudioCache methods below delegate to cache and fall back to an empty string,
	 * false, CacheItem.empty() or CacheState.NONE once onDestroy has cleared it.
	 */
	@Override
	public String getFilePath(String resource) {
		if (cache != null)
			return cache.getFilePath(resource);

		return "";
	}

	@Override
	public String generateFilePath(String resource) {
		if (cache != null)
			return cache.generateFilePath(resource);
		
		return "";
	}

	@Override
	public boolean hasItem(String resource) {
		if (cache != null)
			return cache.hasItem(resource);
		
		return false;
	}

	@Override
	public CacheItem getItem(String resource) {
		if (cache != null)
			return cache.getItem(resource);
		
		return CacheItem.empty();
	}

	@Override
	public String getCacheDirectory() {
		if (cache != null)
			return cache.getCacheDirectory();
		
		return "";
	}

	@Override
	public boolean isCached(String resource) {
		if (cache != null)
			return cache.isCached(resource);
		
		return false;
	}

	@Override
	public void setStatus(String resource, CacheState status) {
		if (cache != null)
			cache.setStatus(resource, status);
	}

	@Override
	public CacheState getStatus(String resource) {
		if (cache != null)
			return cache.getStatus(resource);
		
		return CacheState.NONE;
	}

	@Override
	public void setFilePath(String resource, String filePath) {
		if (cache != null)
			cache.setFilePath(resource, filePath);
	}

	@Override
	public void setDownloaded(String resource, boolean downloaded) {
		if (cache != null)
			cache.setDownloaded(resource, downloaded);
	}

	@Override
	public String getFileName(String resource) {
		if (cache != null)
			return cache.getFileName(resource);
		
		return "";
	}

	/**
	 * Stores the listener on the service only; the cache keeps the listener set in onCreate or by
	 * the loader receiver.
	 */
	@Override
	public void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setSize(String resource, int size) {
		if (cache != null)
			cache.setSize(resource, size);	
	}

	@Override
	public void setSizeAndStatus(String resource, int size, CacheState status) {
		if (cache != null)
			cache.setSizeAndStatus(resource, size, status);
	}

	/**
	 * Loads fileName, but first saves the loaded cache when it came from a different file.
	 * Example: with pendingSaveFile a.dat, requestLoad(b.dat) sets pendingLoadFile to b.dat and
	 * starts saving a.dat, and the saver receiver then loads b.dat. Requesting a.dat again only
	 * clears any pending load, since that file is the one loaded.
	 */
	public void requestLoad(String fileName) {
		if (fileName == null || fileName.length() <= 0)
			return;
		
		if (pendingSaveFile == null || pendingSaveFile.length() == 0) {
			// nothing to save, load now
			loadCache(fileName);
		} else {
			if (!fileName.equals(pendingSaveFile)) {
				// cache for different file needs to be saved before load can proceed
				pendingLoadFile = fileName;
				// save current cache to disk
				saveCache(pendingSaveFile);
			} else {
				pendingLoadFile = "";
			}
		}
	}

	/**
	 * Returns true when the file is already present or a download was started. Returns false on
	 * missing input, no cache, or no network. Without overwrite, a cached item whose file still
	 * exists is marked READY and announced as ALREADY_IN_CACHE with no network check.
	 */
	public boolean download(String fromUri, boolean overwrite, boolean autoplay) {
		if (cache == null || fromUri == null || fromUri.length() <= 0)
			return false;

		if (!overwrite) {
			if (cache.isCached(fromUri)) {
				String toPath = cache.getFilePath(fromUri);
				if (new File(toPath).exists()) {
					cache.setStatus(fromUri, CacheState.READY);
					
					Intent i = new Intent();
					i.setAction("com.garvario.aghanisaudi2016.AudioCache.broadcast.ALREADY_IN_CACHE");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", fromUri);
					i.putExtra("com.garvario.aghanisaudi2016.extra.TO_PATH", toPath);
					i.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", autoplay);
					this.sendBroadcast(i);
					
					return true;
				}
			}
		}
		
		// Checked only after the in-cache path, so cached files are still served offline.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			return false;
		}
		
		cache.setStatus(fromUri, CacheState.QUEUED);
		
		// Creates the cache directory before the downloader writes into it; if it already exists,
		// mkdirs just returns false.
		new File(cache.getCacheDirectory()).mkdirs();

		// A fresh path is generated and stored whenever this point is reached: for a new item, a
		// cached item whose file is missing, or an overwrite.
		String toPath = cache.generateFilePath(fromUri);
		cache.setFilePath(fromUri, toPath);

		Intent i = new Intent(this, FileDownloader.class);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", fromUri);
		i.putExtra("com.garvario.aghanisaudi2016.extra.TO_PATH", cache.getFilePath(fromUri));
		// Asks for audio and lists text/html under UNACCEPTABLE_MIME_TYPES for the downloader to
		// check.
		i.putExtra("com.garvario.aghanisaudi2016.extra.ACCEPT_HEADER", "audio/*");
		i.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", autoplay);
		// The caller's overwrite flag only decides whether the cache check above is skipped; the
		// downloader is always told false.
		i.putExtra("com.garvario.aghanisaudi2016.extra.OVERWRITE", false);
		ArrayList<String> badTypes = new ArrayList<String>();
		badTypes.add("text/html");
		i.putStringArrayListExtra("com.garvario.aghanisaudi2016.extra.UNACCEPTABLE_MIME_TYPES", badTypes);
		this.startService(i);

		return true;
	}
		
	/**
	 * Only a download in the DOWNLOADING state is cancelled, by sending CANCEL to FileDownloader.
	 * Every other state, including QUEUED, is left as it is.
	 */
	public void cancelDownload(String fromUri) {
		if (cache == null || fromUri == null || fromUri.length() <= 0)
			return;

		CacheState status = cache.getStatus(fromUri);
		switch (status) {
		case QUEUED:
			break;
		case DOWNLOADING:
			Intent i = new Intent("com.garvario.aghanisaudi2016.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			i.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", fromUri);
			this.startService(i);
			break;
		case DOWNLOADED:
			break;
		case READY:
			break;
		case ERROR:
			break;
		case NONE:
			break;
		default:
			break;
		}		
	}

	/**
	 * An existing file is deleted in the background by FileDeleteTask, whose DeleteCallback gets
	 * the resource and path. A missing file only clears the downloaded flag and sets READY.
	 * Returns false with no cache, empty input, no network, or an uncached item. Returns true
	 * otherwise, including when the stored path is empty and nothing is done.
	 */
	public boolean deleteCached(String fromUri) {
		if (cache == null || fromUri == null || fromUri.length() <= 0)
			return false;
		
		if (!NetworkUtils.isNetworkAvailable(this)) {
			return false;
		}
		
		if (!cache.isCached(fromUri)) {
			return false;
		}
		
		String filePath = cache.getFilePath(fromUri);
		if (filePath != null && filePath.length() > 0) {
			if (new File(filePath).exists()) {
				FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, fromUri, filePath));
				task.execute(filePath);
			} else {
				cache.setDownloaded(fromUri, false);
				cache.setStatus(fromUri, CacheState.READY);
			}
		}

		return true;
	}
	
	/**
	 * The helpers below re-announce events under AudioCache actions with CATEGORY_DEFAULT; FILE or
	 * FILENAME carries the resource or the cache file.
	 */
	void broadcastDownloading(String fromUri, String toPath) {
		Intent i = new Intent();
		i.setAction("com.garvario.aghanisaudi2016.AudioCache.broadcast.DOWNLOADING");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", fromUri);
		i.putExtra("com.garvario.aghanisaudi2016.extra.TO_PATH", toPath);
		this.sendBroadcast(i);
	}
	
	void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent i = new Intent();
		i.setAction("com.garvario.aghanisaudi2016.AudioCache.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", fromUri);
		i.putExtra("com.garvario.aghanisaudi2016.extra.TO_PATH", toPath);
		i.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", autoplay);
		this.sendBroadcast(i);
	}
	
	void broadcastDeleted(String fromUri, String toPath) {
		Intent i = new Intent();
		i.setAction("com.garvario.aghanisaudi2016.AudioCache.broadcast.DELETED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", fromUri);
		i.putExtra("com.garvario.aghanisaudi2016.extra.TO_PATH", toPath);
		this.sendBroadcast(i);
	}
	
	/**
	 * The state goes out as its enum name string.
	 */
	void broadcastStatusChange(String resource, CacheState status) {
		Intent i = new Intent();
		i.setAction("com.garvario.aghanisaudi2016.AudioCache.broadcast.STATUS_CHANGE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.STATUS", status.name());
		i.putExtra("com.garvario.aghanisaudi2016.extra.FILE", resource);
		this.sendBroadcast(i);
	}
	
	void broadcastErrorMessage(String resource, String errorMessage) {
		Intent i = new Intent();
		i.setAction("com.garvario.aghanisaudi2016.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE", errorMessage);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FILE", resource);
		this.sendBroadcast(i);	}
	
	/**
	 * All three error helpers share the ERROR action; this one carries an empty FILE and no
	 * ERROR_MESSAGE.
	 */
	void broadcastError() {
		Intent i = new Intent();
		i.setAction("com.garvario.aghanisaudi2016.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FILE", "");
		this.sendBroadcast(i);
	}
	
	/**
	 * Sent by the loader receiver after the cache has already been replaced, so listeners querying
	 * the service see the loaded data.
	 */
	void broadcastLoaded(String fileName) {
		Intent i = new Intent();
		i.setAction("com.garvario.aghanisaudi2016.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FILENAME", fileName);
		this.sendBroadcast(i);
	}

	void broadcastCancelled(String fileName) {
		Intent i = new Intent();
		i.setAction("com.garvario.aghanisaudi2016.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FILENAME", fileName);
		this.sendBroadcast(i);
	}
	
	/**
	 * Whatever string is passed lands in FILE; the downloader receiver passes its error message
	 * here.
	 */
	void broadcastFileError(String fileName) {
		Intent i = new Intent();
		i.setAction("com.garvario.aghanisaudi2016.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FILE", fileName);
		this.sendBroadcast(i);
	}
	
	void broadcastSaved(String fileName) {
		Intent i = new Intent();
		i.setAction("com.garvario.aghanisaudi2016.AudioCache.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FILENAME", fileName);
		this.sendBroadcast(i);
	}
}
