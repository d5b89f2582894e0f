/*
 * Walks Audio69762's mPlaylist on a background thread and updates the cache service's record for
 * each track. Downloaded marks are dropped unless the network and isTrackCached allow them, queued
 * tracks are downloaded on a light network, and play states follow mAudioService. The Boolean
 * result tells onPostExecute whether to notify the list adapter, which it skips once the task is
 * cancelled. When mAudioService is null, only downloaded marks are checked.
 */
package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same reconciliation pass as the sync task, bound to Audio69762.
 */
final class PlaylistCacheSyncTaskAlt extends AsyncTask {
    Audio69762 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean itemChanged = false;
        if ((this.activity.mPlaylist == null) || (this.activity.mAudioCacheService == null)) {
            // A false result means the adapter is not refreshed, as when mPlaylist or the cache
            // service is still null.
            return new Boolean(false);
        }
        // Both network flags are read once, so one pass sees a single network state throughout.
        boolean bIsSuitableNetworkAvailable = NetworkUtils.isNetworkAvailable(this.activity);
        boolean bIsLightNetworkAvailable = NetworkUtils.isDownloadAllowed(this.activity);

        if (this.activity.mAudioService != null) {
            // The service's current item is used only when the service plays this same playlist;
            // otherwise each entry is compared with AudioItem.empty() instead.
            boolean bInPlaylist = this.activity.mPlaylist.isSamePlaylist(this.activity.mAudioService.getPlaylist());
            AudioItem currentItem = null;

            if (bInPlaylist) {
                currentItem = this.activity.mAudioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }
            int playlistCount = this.activity.mPlaylist.size();
            itemChanged = false;
            // The loop tests isCancelled before each item and can stop partway; the result of a
            // cancelled run never reaches the adapter.
            for (int i = 0; (i < playlistCount) && (!isCancelled()); i++) {
                AudioItem item = this.activity.mPlaylist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean bMatches = item.isSameAs(currentItem);
                    if (this.activity.mAudioCacheService.hasItem(key)) {
                        CacheItem cacheInfo = this.activity.mAudioCacheService.getItem(key);
                        // The mark stays only when a suitable network is up and isTrackCached is
                        // true for the key; if either is false, the mark is cleared and the pass
                        // reports a change.
                        if ((cacheInfo.isDownloaded()) && (!((bIsSuitableNetworkAvailable) && (this.activity.isTrackCached(key))))) {
                            this.activity.mAudioCacheService.setDownloaded(key, false);
                            itemChanged = true;
                        }

                        CacheState state = cacheInfo.getState();
                        // A queued record on a light network leads to a download only for
                        // downloadable items that are not live streams. On other networks a queued
                        // record falls through to the next test and, not being playing or
                        // streaming, stays unchanged.
                        if ((bIsLightNetworkAvailable) && (state == CacheState.QUEUED)) {
                            if ((item.isDownloadable()) && (!item.getSourceType().isLiveStream())) {
                                this.activity.mAudioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (((!bInPlaylist)) || (!bMatches))) {
                            this.activity.mAudioCacheService.setStatus(key, CacheState.STOPPED);
                            itemChanged = true;
                        }
                    }
                    // The matching entry gets the service's live state even without an existing
                    // cache record. Streaming takes priority over playing, and paused applies only
                    // when nothing plays.
                    if ((bInPlaylist) && (bMatches)) {
                        if (this.activity.mAudioService.isPlaying()) {
                            if (this.activity.mAudioService.isStreaming()) {
                                this.activity.mAudioCacheService.setStatus(key, CacheState.STREAMING);
                                itemChanged = true;
                            } else {
                                this.activity.mAudioCacheService.setStatus(key, CacheState.PLAYING);
                                itemChanged = true;
                            }
                        } else if (this.activity.mAudioService.isPaused()) {
                            this.activity.mAudioCacheService.setStatus(key, CacheState.PAUSED);
                            itemChanged = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service no play state is touched, and only stale downloaded marks are
            // cleared.
            int playlistCount = this.activity.mPlaylist.size();
            itemChanged = false;
            for (int i = 0; (i < playlistCount) && (!isCancelled()); i++) {
                AudioItem item = this.activity.mPlaylist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    if ((this.activity.mAudioCacheService.hasItem(key)) && (this.activity.mAudioCacheService.getItem(key).isDownloaded()) && (!((bIsSuitableNetworkAvailable) && (this.activity.isTrackCached(key))))) {
                        this.activity.mAudioCacheService.setDownloaded(key, false);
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
        // The background pass always returns a non-null Boolean, so the unboxing below cannot
        // fail.
        Boolean bNeedsUpdate = (Boolean) finalResult;
        if (isCancelled()) {
            return;
        }
        // A false result leaves the list as drawn, so no redraw happens when no record changed.
        if (bNeedsUpdate) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
