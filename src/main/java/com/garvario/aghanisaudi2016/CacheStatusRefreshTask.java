package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * A background task that synchronizes the cache status of items in the playlist
 * with the current network permissions and the state of the audio service.
 * Caching is disabled for items that may no longer be cached, queued items are
 * downloaded when downloading is allowed, items that are no longer playing are
 * marked as STOPPED and the current track is synchronized to the playback state.
 */
final class CacheStatusRefreshTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Set by the creator before execute(); it is never checked for null.
	 */
	Audio69760 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean shouldUpdate = false;

        // Make sure that the playlist and the cache service are available.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Remember our current download and streaming permissions.
            boolean streamingAllowed = NetworkUtils.isNetworkAvailable(this.activity);
            boolean downloadingAllowed = NetworkUtils.isDownloadAllowed(this.activity);

            if (this.activity.audioService != null) {
                // Synchronize cached file information with the current network status and playback
                // state.
                boolean playingPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem playlistItem = playingPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                final int playlistSize = this.activity.playlist.size();
                // The cancel check runs each iteration, so a cancel stops later items while
                // earlier changes stay.
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem track = this.activity.playlist.getItem(i);
                    if (track == null) continue;
                    String url = track.getUri();
                    // When this playlist is not the one the service is playing, the empty item is
                    // compared, which is meant never to mark a track as current.
                    boolean isCurrentTrack = track.isSameAs(playlistItem);

                    // Disable caching for items that may no longer be cached.
                    if (this.activity.audioCacheService.hasItem(url)) {
                        CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                        // Caching is turned off when streaming is disallowed or the activity
                        // refuses the URL; it is never re-enabled here.
                        if (cacheItem.isDownloaded() && !(streamingAllowed && this.activity.isCached(url))) {
                            this.activity.audioCacheService.setDownloaded(url, false);
                            shouldUpdate = true;
                        }

                        // Process QUEUED and PLAYING items.
                        CacheState state = cacheItem.getState();
                        // A QUEUED item stays queued while downloading is disallowed, so a later
                        // run can start it.
                        if (downloadingAllowed && state == CacheState.QUEUED) {
                            // Kick off the download.
                            if (track.isDownloadable() && !track.getSourceType().isLiveStream()) {
                                this.activity.audioCacheService.download(track.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // If we aren't playing this track set it to the STOPPED state.
                            if (!playingPlaylist || !isCurrentTrack) {
                                this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                shouldUpdate = true;
                            }
                        }
                    }

                    // This comes after the STOPPED pass and runs even for uncached URLs, so the
                    // current track ends with the live state.
                    if (playingPlaylist && isCurrentTrack) {
                        // Remember the state of the current track.
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                shouldUpdate = true;
                            } else {
                                this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                shouldUpdate = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                            shouldUpdate = true;
                        }
                    }
                }
            } else {
                // Synchronize cached file information with the current network status.
                final int playlistSize = this.activity.playlist.size();
                // Without a playback service only cache permission is synchronized.
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem track = this.activity.playlist.getItem(i);
                    if (track == null) continue;
                    String url = track.getUri();

                    // Disable caching for items that may no longer be cached.
                    if (this.activity.audioCacheService.hasItem(url)) {
                        CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                        if (cacheItem.isDownloaded() && !(streamingAllowed && this.activity.isCached(url))) {
                            this.activity.audioCacheService.setDownloaded(url, false);
                            shouldUpdate = true;
                        } 
                    }
                }
            }
        }

        // Return our update status.
        return new Boolean(shouldUpdate);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so this cast cannot fail.
        Boolean shouldUpdate = (Boolean)result;

        // If we updated the status, notify any views.
        if (!isCancelled() && shouldUpdate.booleanValue()) {
            // The adapter is refreshed only when something changed.
            BaseAdapter playlistAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }
}
