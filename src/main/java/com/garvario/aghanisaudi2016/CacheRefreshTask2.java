/*
 * Reconciles the cache service's per-URL records with the playlist and the player off the UI
 * thread, then refreshes the list if anything changed. For each playlist item, doInBackground
 * resets a downloaded entry whose file is not readable now and starts downloads for queued entries
 * when downloads are allowed. It also stops playing or streaming marks on items other than the
 * player's current one and marks the current item streaming, playing or paused from the player
 * state. Without a bound player, only the download reset runs. The Boolean result tells
 * onPostExecute whether to notify the adapter.
 */
package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask<Object, Void, Object> {
    /**
     * This must be assigned before execute, because doInBackground dereferences it without a null
     * check.
     */
    Audio69577 audio;

    CacheRefreshTask2() {
        super();
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
        boolean changed;
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            // Both network checks are taken once per run, so a connectivity change during the loop
            // is only seen on the next run.
            final boolean cacheReadable = NetworkUtils.isNetworkAvailable(this.audio);
            final boolean cacheWritable = NetworkUtils.isDownloadAllowed(this.audio);
            if (this.audio.audioService != null) {
                // When the player holds another playlist, currentItem is AudioItem.empty() and
                // isCurrentPlaylist is false. In that case the status block at the end of the loop
                // never runs, and every playing or streaming mark in this playlist is stopped.
                final boolean isCurrentPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                final AudioItem currentItem = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                final int count = this.audio.playlist.size();
                changed = false;
                // Checking isCancelled on each iteration lets a cancelled task stop early; changes
                // already made to the cache service stay.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean isCurrentItem = item.isSameAs(currentItem);
                        if (this.audio.cacheService.hasItem(url)) {
                            final CacheItem cacheItem = this.audio.cacheService.getItem(url);
                            // a downloaded entry whose file can no longer be read is reset
                            if (cacheItem.isDownloaded() && !(cacheReadable && this.audio.isCached(url))) {
                                this.audio.cacheService.setDownloaded(url, false);
                                changed = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // A queued item keeps its QUEUED state if it is an asset, is not
                            // downloadable, or downloads are not allowed right now.
                            if (cacheWritable && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.isAsset()) {
                                    this.audio.cacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                this.audio.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even when the URL has no cache record. A current item that is
                        // neither playing nor paused keeps its status.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.audio.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                final int count = this.audio.playlist.size();
                changed = false;
                // Without a bound player no status is touched; only stale download flags are
                // cleared.
                for (int j = 0; j < count && !this.isCancelled(); ++j) {
                    final AudioItem item = this.audio.playlist.getItem(j);
                    if (item != null) {
                        final String url = item.getUri();
                        if (this.audio.cacheService.hasItem(url) && this.audio.cacheService.getItem(url).isDownloaded() && !(cacheReadable && this.audio.isCached(url))) {
                            this.audio.cacheService.setDownloaded(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object o) {
        final boolean changed = (boolean)o;
        // A task cancelled after doInBackground finished still skips the list refresh.
        if (!this.isCancelled() && changed) {
            final BaseAdapter listAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
