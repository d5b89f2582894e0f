/*
 * Reconciles each Audio69619 playlist item with its cache-service entry on a worker thread; the
 * activity's isCached decides whether a downloaded flag stays. With a bound audio service it also
 * starts queued downloads, resets stale PLAYING or STREAMING entries and marks the current item.
 * The boolean result tells onPostExecute whether to refresh the list adapter on the UI thread.
 */
package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cache states of the playlist items with the current playback.
final class CacheRefreshTaskB extends AsyncTask {
	/**
	 * No constructor assigns this field, so it must be set before execute, because the worker
	 * reads it without a null check.
	 */
	Audio69619 activity;

	@Override
	protected final Object doInBackground(Object[] param) {
		// Only setDownloaded and setStatus calls flip this. Starting a download alone does not
		// trigger an adapter refresh.
		boolean requiresUpdate = false;
		int index;
		int count;
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean networkAvailable = NetworkUtils.isNetworkAvailable(activity);
			boolean downloadAllowed = NetworkUtils.isDownloadAllowed(activity);
			if (activity.audioService != null) {
				boolean samePlaylist = activity.playlist.isSamePlaylist
						(activity.audioService.getPlaylist());
				// Outside the service's playlist the comparison item is AudioItem.empty(). The
				// current-item block is skipped regardless, since it also requires samePlaylist.
				AudioItem currentItem = samePlaylist ? activity.audioService
						.getCurrentItem() : AudioItem.empty();
				int limit = activity.playlist.size();
				index = 0;

				for (count = limit; index < count; ++index) {
					// Checked before each item, so cancelling stops between items and keeps
					// earlier changes.
					if (isCancelled()) {
						break;
					}

					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						String key = item.getUri();
						boolean sameItem = item.isSameAs(currentItem);
						if (activity.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = activity.audioCacheService
									.getItem(key);
							if (cacheItem.isDownloaded()) {
								boolean inUse = networkAvailable && activity
										.isCached(key);
								if (!inUse) {
									activity.audioCacheService.setDownloaded
											(key, false);
									requiresUpdate = true;
								}
							}

							CacheState cacheState = cacheItem.getState();
							if (downloadAllowed && cacheState == CacheState
									.QUEUED) {
								if (item.isDownloadable() && !item.getSourceType
										().isLiveStream()) {
									activity.audioCacheService.download(item
													.getUri(), false,
											false);
								}
							} else if ((cacheState == CacheState.PLAYING ||
									cacheState == CacheState.STREAMING) &&
									(!samePlaylist || !sameItem)) {
								// Resets a leftover marker: after the service moves from item 2 to
								// item 3, item 2 still reads PLAYING or STREAMING until this sets
								// STOPPED.
								activity.audioCacheService.setStatus(key,
										CacheState.STOPPED);
								requiresUpdate = true;
							}
						}

						// Runs even when the cache has no entry for the key. If the service is
						// neither playing nor paused, the status is left unchanged.
						if (samePlaylist && sameItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(key,
											CacheState.STREAMING);
									requiresUpdate = true;
								} else {
									activity.audioCacheService.setStatus(key,
											CacheState.PLAYING);
									requiresUpdate = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(key,
										CacheState.PAUSED);
								requiresUpdate = true;
							}
						}
					}
				}
			} else {
				// Without an audio service only downloaded flags are reconciled.
				count = activity.playlist.size();

				for (index = 0; index < count; ++index) {
					if (isCancelled()) {
						break;
					}

					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						String key = item.getUri();
						if (activity.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = activity.audioCacheService
									.getItem(key);
							if (cacheItem.isDownloaded()) {
								boolean inUse = networkAvailable && activity
										.isCached(key);
								if (!inUse) {
									activity.audioCacheService.setDownloaded
											(key, false);
									requiresUpdate = true;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean(requiresUpdate);
	}

	@Override
	protected final void onCancelled() { }

	@Override
	protected final void onPostExecute(Object result) {
		Boolean requiresUpdate = (Boolean)result;
		if(!this.isCancelled() && requiresUpdate) {
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
