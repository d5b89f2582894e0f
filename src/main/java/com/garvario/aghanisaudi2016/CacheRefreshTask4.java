/*
 * Reconciles cache entries with the activity's playlist on a background thread and reports whether
 * anything changed, so the list can redraw. For each playlist item that has a cache entry, it
 * clears the downloaded mark unless the network is up and the track is cached. It downloads
 * queued, downloadable, non-live items when bulk download is allowed, and it moves playing or
 * streaming entries that are not the service's current item to stopped. The current item's status
 * is then set from the service. Without an audio service, only the downloaded marks are checked.
 */
package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {

  /**
   * Must be set before execute, because doInBackground and onPostExecute dereference it with no
   * null check.
   */
  Audio69763 activity;

  @Override protected final Object doInBackground(final Object[] params) {
    boolean changed = false;

    if (activity.playlist != null && activity.cacheService != null) {
      final boolean fetchCached = NetworkUtils.isNetworkAvailable(activity);
      final boolean downloadAll = NetworkUtils.isDownloadAllowed(activity);

      if (activity.audioService != null) {
        // contains is false when the service holds a different playlist; then currentItem is the
        // empty item rather than a track from another list.
        final boolean contains = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
        final AudioItem currentItem = contains ? activity.audioService.getCurrentItem() : AudioItem.empty();
        final int itemCount = activity.playlist.size();

        // isCancelled is checked before each item, so a cancel stops the scan between items, and
        // changes already made stay.
        for (int i = 0; i < itemCount && !isCancelled(); ++i) {
          final AudioItem item = activity.playlist.getItem(i);

          if (item != null) {
            final String itemKey = item.getUri();
            final boolean isCurrentItem = item.isSameAs(currentItem);

            if (activity.cacheService.hasItem(itemKey)) {
              final CacheItem cacheItem = activity.cacheService.getItem(itemKey);

              if (cacheItem.isDownloaded()) {
                // Example: with no network fetchCached is false, so isTrackCached is never called
                // and every downloaded entry loses its downloaded mark.
                final boolean stayCached = fetchCached && Audio69763.isTrackCached(activity, itemKey);

                if (!stayCached) {
                  activity.cacheService.setDownloaded(itemKey, false);
                  changed = true;
                }
              }

              final CacheState state = cacheItem.getState();

              // A QUEUED entry under download-all skips the playing/streaming check; the else
              // branch covers every other state, or any state when download-all is off.
              if (downloadAll && state == CacheState.QUEUED) {
                if (item.isDownloadable() && !item.getSourceType().isLiveStream()) {
                  activity.cacheService.download(item.getUri(), false, false);
                }
              }
              else {
                if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                  if (!contains || !isCurrentItem) {
                    activity.cacheService.setStatus(itemKey, CacheState.STOPPED);
                    changed = true;
                  }
                }
              }
            }

            // If the current item is neither playing nor paused, for example stopped, its status
            // is left unchanged.
            if (contains && isCurrentItem) {
              if (activity.audioService.isPlaying()) {
                if (activity.audioService.isStreaming()) {
                  activity.cacheService.setStatus(itemKey, CacheState.STREAMING);
                  changed = true;
                }
                else {
                  activity.cacheService.setStatus(itemKey, CacheState.PLAYING);
                  changed = true;
                }
              }
              else {
                if (activity.audioService.isPaused()) {
                  activity.cacheService.setStatus(itemKey, CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }
        }
      }
      else {
        final int itemCount = activity.playlist.size();

        for (int i = 0; i < itemCount && !isCancelled(); ++i) {
          final AudioItem item = activity.playlist.getItem(i);

          if (item != null) {
            final String itemKey = item.getUri();

            if (activity.cacheService.hasItem(itemKey)) {
              final CacheItem cacheItem = activity.cacheService.getItem(itemKey);

              if (cacheItem.isDownloaded()) {
                final boolean stayCached = fetchCached && Audio69763.isTrackCached(activity, itemKey);

                if (!stayCached) {
                  activity.cacheService.setDownloaded(itemKey, false);
                  changed = true;
                }
              }
            }
          }
        }
      }
    }

    // The boxed flag reaches onPostExecute as its result.
    return new Boolean(changed);
  }

  @Override protected final void onCancelled() {

  }

  @Override protected final void onPostExecute(final Object result) {
    final Boolean changed = (Boolean) result;
    // A cancel that arrives after doInBackground has finished still skips the redraw.
    if (!isCancelled()) {
      if (changed) {
        // The list adapter must be a BaseAdapter for this cast to succeed.
        final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
