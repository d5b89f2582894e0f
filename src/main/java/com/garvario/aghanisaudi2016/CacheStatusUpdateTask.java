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
final class CacheStatusUpdateTask extends AsyncTask<Object, Object, Object> {
    /**
     * Set by the creator before execute(); every read below dereferences it without a null check.
     */
    Audio69651 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean shouldUpdate = false;

        // Make sure that the playlist and the cache service are available.
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Remember our current download and streaming permissions.
            boolean streamingAllowed = NetworkUtils.isNetworkAvailable(activity);
            boolean downloadingAllowed = NetworkUtils.isDownloadAllowed(activity);

            if (activity.audioService != null) {
                // Synchronize cached file information with the current network status and playback
                // state.
                boolean playingPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem playlistItem = playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                final int playlistSize = activity.playlist.size();
                // The loop re-checks isCancelled() on each item, so a cancel stops further state
                // changes mid-list; items already changed stay changed.
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem track = activity.playlist.getItem(i);
                    // Null entries are skipped rather than ending the loop, so later tracks are
                    // still synchronized.
                    if (track == null) continue;
                    String url = track.getUri();
                    // When this playlist is not the one the service is playing, the empty item is
                    // compared, which is meant never to mark a track as current.
                    boolean isCurrentTrack = track.isSameAs(playlistItem);

                    // Disable caching for items that may no longer be cached.
                    if (activity.audioCacheService.hasItem(url)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(url);
                        // Caching is turned off when streaming is disallowed or the activity
                        // refuses this URL; it is never turned back on here.
                        if (cacheItem.isDownloaded() && !(streamingAllowed && activity.isCached(url))) {
                            activity.audioCacheService.setDownloaded(url, false);
                            shouldUpdate = true;
                        }

                        // Process QUEUED and PLAYING items.
                        CacheState state = cacheItem.getState();
                        // A QUEUED item is left queued while downloading is disallowed, so a later
                        // run can start it.
                        if (downloadingAllowed && state == CacheState.QUEUED) {
                            // Kick off the download.
                            if (track.isDownloadable() && !track.getSourceType().isLiveStream()) {
                                activity.audioCacheService.download(track.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // If we aren't playing this track set it to the STOPPED state.
                            if (!playingPlaylist || !isCurrentTrack) {
                                activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                shouldUpdate = true;
                            }
                        }
                    }

                    // This runs even when the URL is not in the cache, and it sets the state after
                    // the STOPPED pass, so the current track ends with the live state. A stopped
                    // service leaves the earlier state as it was.
                    if (playingPlaylist && isCurrentTrack) {
                        // Remember the state of the current track.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                shouldUpdate = true;
                            } else {
                                activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                shouldUpdate = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                            shouldUpdate = true;
                        }
                    }
                }
            } else {
                // Synchronize cached file information with the current network status.
                final int playlistSize = activity.playlist.size();
                // Without a playback service only cache permission is synchronized; play states
                // and queued downloads are left alone.
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem track = activity.playlist.getItem(i);
                    if (track == null) continue;
                    String url = track.getUri();

                    // Disable caching for items that may no longer be cached.
                    if (activity.audioCacheService.hasItem(url)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(url);
                        if (cacheItem.isDownloaded() && !(streamingAllowed && activity.isCached(url))) {
                            activity.audioCacheService.setDownloaded(url, false);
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
        // doInBackground always returns a Boolean, so this cast and unboxing cannot fail.
        Boolean shouldUpdate = (Boolean)result;

        // If we updated the status, notify any views.
        if (!isCancelled() && shouldUpdate.booleanValue()) {
            // The adapter is refreshed only when something changed, to avoid redrawing the list
            // needlessly.
            BaseAdapter playlistAdapter = (BaseAdapter)activity.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }
}
