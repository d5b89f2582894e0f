/*
 * Walks the playlist of an Audio69639 in the background and brings each cache entry's flags and
 * state in line with the network and with playback. It returns whether anything changed, so
 * onPostExecute can refresh the list adapter. The audio field must be set before the task runs. A
 * null playlist or cache service reports no change. Without a bound audio service, only cached
 * flags are cleared. Both loops stop early once the task is cancelled.
 */
package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask
extends AsyncTask {
	Audio69639 audio;
	CacheSyncTask() {
		super();
	}
	@Override
	protected final Object doInBackground(Object[] unused) {
		boolean changed;
		if ((this.audio.playlist == null) || (this.audio.cacheService == null)) {
			changed = false;
		} else {
			boolean internet_available = NetworkStatus.isInternetAvailable();
			boolean use_mobile = NetworkStatus.isMobileDataAllowed();
			if (this.audio.audioService != null) {
				boolean active = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
				// If the service plays a different playlist, an empty item is compared instead,
				// and the active flag also guards the later state checks.
				AudioItem activeItem = active ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.audio.playlist.size();
				changed = false;
				int i = 0;
				while ((i < count) && (!this.isCancelled())) {
					AudioItem item = this.audio.playlist.getItem(i);
					if (item != null) {
						String url = item.getUrl();
						boolean equal = item.matches(activeItem);
						if (this.audio.cacheService.contains(url)) {
							CacheItem cacheItem = this.audio.cacheService.getItem(url);
							// An entry stays cached only while the internet is available and
							// Audio69639.access$3300 returns true for its url; otherwise its
							// cached flag is cleared.
							if ((cacheItem.isCached()) && (!(internet_available && (Audio69639.access$3300(this.audio, url))))) {
								this.audio.cacheService.setCached(url, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// With mobile data allowed, a cacheable, non-local QUEUED entry starts
							// a download without marking a change. Any PLAYING or STREAMING entry
							// that is not the service's current item becomes STOPPED.
							if (use_mobile && (state == CacheState.QUEUED)) {
								if ((item.isCacheable()) && (!item.getLocation().isLocal())) {
									this.audio.cacheService.startDownload(item.getUrl(), false, false);
								}
							} else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
								if ((!active) || (!equal)) {
									this.audio.cacheService.setState(url, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// This runs after the STOPPED check, and runs whether or not the url was
						// found in the cache. It sets the live STREAMING, PLAYING or PAUSED state.
						if ((active) && (equal)) {
							if (this.audio.audioService.isPlaying()) {
								if (this.audio.audioService.isStreaming()) {
									this.audio.cacheService.setState(url, CacheState.STREAMING);
									changed = true;
								} else {
									this.audio.cacheService.setState(url, CacheState.PLAYING);
									changed = true;
								}
							} else if (this.audio.audioService.isPaused()) {
								this.audio.cacheService.setState(url, CacheState.PAUSED);
								changed = true;
							}
						}
					}
					i++;
				}
			} else {
				int count = this.audio.playlist.size();
				changed = false;
				int i = 0;
				while ((i < count) && (!this.isCancelled())) {
					AudioItem item = this.audio.playlist.getItem(i);
					if (item != null) {
						String url = item.getUrl();
						if (this.audio.cacheService.contains(url)) {
							CacheItem cacheItem = this.audio.cacheService.getItem(url);
							if ((cacheItem.isCached()) && (!(internet_available && (Audio69639.access$3300(this.audio, url))))) {
								this.audio.cacheService.setCached(url, false);
								changed = true;
							}
						}
					}
					i++;
				}
			}
		}
		return new Boolean(changed);
	}
	@Override
	protected final void onCancelled() {
	}
	@Override
	protected final void onPostExecute(Object object) {
		boolean dirty = ((Boolean) object).booleanValue();
		// The adapter is redrawn only when the task was not cancelled and reported a change.
		if ((!this.isCancelled()) && (dirty)) {
			BaseAdapter adapter = ((BaseAdapter)this.audio.getListAdapter());
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
