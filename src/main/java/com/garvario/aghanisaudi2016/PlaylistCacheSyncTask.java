/*
 * Brings the cache service's per-track records for Audio69644's playlist in line with the network
 * and with what the audio service is playing, running on a background thread. doInBackground walks
 * the playlist once: it clears downloaded marks that no longer hold, starts queued downloads and
 * sets playing, streaming, paused or stopped states. It returns whether any record changed.
 * onPostExecute refreshes the list adapter only for a true result and only if the task was not
 * cancelled. The activity field must be set before execution, or the background pass throws
 * NullPointerException.
 */
package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask extends AsyncTask {
    Audio69644 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean itemChanged = false;
        if ((this.activity.playlist == null) || (this.activity.audioCacheService == null)) {
            // With no playlist or no cache service there is nothing to compare, so the result is
            // false and the adapter is left alone.
            return new Boolean(false);
        }
        // Both network checks are made once before the loop, so a connection change during the
        // pass does not affect it.
        boolean bIsSuitableNetworkAvailable = NetworkUtils.isNetworkAvailable(this.activity);
        boolean bIsLightNetworkAvailable = NetworkUtils.isDownloadAllowed(this.activity);

        if (this.activity.audioService != null) {
            // The service's current item only counts when the service plays this same playlist;
            // otherwise an empty item is used so no entry matches.
            boolean bInPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem currentItem = null;

            if (bInPlaylist) {
                currentItem = this.activity.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }
            int playlistCount = this.activity.playlist.size();
            itemChanged = false;
            // isCancelled is checked before each item, so cancelling stops the pass between items,
            // and a cancelled task never refreshes the adapter.
            for (int i = 0; (i < playlistCount) && (!isCancelled()); i++) {
                AudioItem item = this.activity.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean bMatches = item.isSameAs(currentItem);
                    if (this.activity.audioCacheService.hasItem(key)) {
                        CacheItem cacheInfo = this.activity.audioCacheService.getItem(key);
                        // A downloaded mark stays only when a suitable network is up and isCached
                        // confirms the key; with no network, for example, it is cleared even for a
                        // cached key, and the pass reports a change.
                        if ((cacheInfo.isDownloaded()) && (!((bIsSuitableNetworkAvailable) && (this.activity.isCached(key))))) {
                            this.activity.audioCacheService.setDownloaded(key, false);
                            itemChanged = true;
                        }

                        CacheState state = cacheInfo.getState();
                        // A queued record starts a download only on a light network, and only for
                        // downloadable items that are not live streams.
                        if ((bIsLightNetworkAvailable) && (state == CacheState.QUEUED)) {
                            if ((item.isDownloadable()) && (!item.getSourceType().isLiveStream())) {
                                this.activity.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (((!bInPlaylist)) || (!bMatches))) {
                            this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                            itemChanged = true;
                        }
                    }
                    // This runs whether or not hasItem found the key. If the service is neither
                    // playing nor paused, the record keeps whatever state was set above.
                    if ((bInPlaylist) && (bMatches)) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                itemChanged = true;
                            } else {
                                this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                itemChanged = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                            itemChanged = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service the play states are left as they are, and only the downloaded
            // marks are checked again.
            int playlistCount = this.activity.playlist.size();
            itemChanged = false;
            for (int i = 0; (i < playlistCount) && (!isCancelled()); i++) {
                AudioItem item = this.activity.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    if ((this.activity.audioCacheService.hasItem(key)) && (this.activity.audioCacheService.getItem(key).isDownloaded()) && (!((bIsSuitableNetworkAvailable) && (this.activity.isCached(key))))) {
                        this.activity.audioCacheService.setDownloaded(key, false);
                        itemChanged = true;
                    }
                }
            }
        }
        return new Boolean(itemChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object finalResult) {
        // Every return in doInBackground builds a Boolean, so this cast and the unboxing below
        // always receive a non-null value.
        Boolean bNeedsUpdate = (Boolean) finalResult;
        if (isCancelled()) {
            return;
        }
        if (bNeedsUpdate) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
