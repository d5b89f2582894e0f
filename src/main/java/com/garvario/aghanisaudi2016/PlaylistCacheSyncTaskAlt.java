package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same reconciliation pass as the sync task, bound to Audio69647.
 */
final class PlaylistCacheSyncTaskAlt extends AsyncTask {
    Audio69647 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean itemChanged = false;
        // Without a playlist or cache service the result is false and nothing changes.
        if ((this.activity.playlist == null) || (this.activity.cacheService == null)) {
            return new Boolean(false);
        }
        boolean bIsSuitableNetworkAvailable = NetworkUtils.isSuitableNetworkAvailable();
        boolean bIsLightNetworkAvailable = NetworkUtils.isLightNetworkAvailable();

        if (this.activity.audioService != null) {
            // The service's current item counts only when the service's playlist is inside this
            // one; otherwise no entry matches.
            boolean bInPlaylist = this.activity.playlist.contains(this.activity.audioService.getPlaylist());
            AudioItem currentItem = null;

            if (bInPlaylist) {
                currentItem = this.activity.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }
            int playlistCount = this.activity.playlist.size();
            itemChanged = false;
            // Stops early on cancel; changes already made stay, and onPostExecute then skips the
            // redraw.
            for (int i = 0; (i < playlistCount) && (!isCancelled()); i++) {
                AudioItem item = this.activity.playlist.getItem(i);
                if (item != null) {
                    String key = item.getKey();
                    boolean bMatches = item.isSameAs(currentItem);
                    if (this.activity.cacheService.hasItem(key)) {
                        CacheItem cacheInfo = this.activity.cacheService.getItem(key);
                        // A downloaded mark is cleared unless a suitable network is up and the
                        // track is pinned.
                        if ((cacheInfo.isDownloaded()) && (!((bIsSuitableNetworkAvailable) && (Audio69647.isTrackPinned(this.activity, key))))) {
                            this.activity.cacheService.setDownloaded(key, false);
                            itemChanged = true;
                        }

                        CacheState state = cacheInfo.getState();
                        // A queued record downloads only on a light network, for items that need
                        // caching and are not remote.
                        if ((bIsLightNetworkAvailable) && (state == CacheState.QUEUED)) {
                            if ((item.needsCaching()) && (!item.getSource().isRemote())) {
                                this.activity.cacheService.download(item.getKey(), false, false);
                            }
                        } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (((!bInPlaylist)) || (!bMatches))) {
                            this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                            itemChanged = true;
                        }
                    }
                    // The current track's record takes the service state; a stopped service writes
                    // nothing.
                    if ((bInPlaylist) && (bMatches)) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                                itemChanged = true;
                            } else {
                                this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                                itemChanged = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                            itemChanged = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service only the downloaded marks are reconciled.
            int playlistCount = this.activity.playlist.size();
            itemChanged = false;
            for (int i = 0; (i < playlistCount) && (!isCancelled()); i++) {
                AudioItem item = this.activity.playlist.getItem(i);
                if (item != null) {
                    String key = item.getKey();
                    if ((this.activity.cacheService.hasItem(key)) && (this.activity.cacheService.getItem(key).isDownloaded()) && (!((bIsSuitableNetworkAvailable) && (Audio69647.isTrackPinned(this.activity, key))))) {
                        this.activity.cacheService.setDownloaded(key, false);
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
        Boolean bNeedsUpdate = (Boolean) finalResult;
        // A cancelled task never redraws the list.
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
