/*
 * A background pass that brings the cache service's per-track records into line with the network
 * and the playback service, and reports whether it changed any of them. For each playlist item the
 * cache holds, it marks available entries unavailable when the network is down or the item can't
 * be reached. It starts queued downloads when caching is allowed, and moves the status of the item
 * the service is on to PLAYING, STREAMING or PAUSED, while resetting stale playing entries to
 * STOPPED. The Boolean result tells onPostExecute whether to redraw the list.
 */
package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {

    protected final Object doInBackground(Object aobj[]) {
        boolean musicServiceAvail = false;
        // Work happens only when the activity has both a playlist and a cache service; otherwise
        // the result is false.
        boolean cachingServiceAvail = (activity.playlist != null) && (activity.cacheService != null);
        if (cachingServiceAvail) {
            boolean networkAvailable = NetworkUtils.isNetworkAvailable();
            boolean updateCacheStatus = NetworkUtils.isCachingAllowed();
            if (activity.audioService != null) {
                // If the service holds a different playlist, serviceItem falls back to
                // AudioItem.empty(). itemActive is only used together with musicServiceActive, so
                // that fallback never drives a status change by itself.
                boolean musicServiceActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem serviceItem = (musicServiceActive)?activity.audioService.getCurrentItem():AudioItem.empty();
                int cacheItems = activity.playlist.size();
                int currentItem = 0;
                // isCancelled() is checked before each item, so a cancelled task stops partway;
                // null items are skipped.
                for(; currentItem < cacheItems && !isCancelled(); ++currentItem) {
                	  AudioItem musicItem = activity.playlist.getItem(currentItem);
                      if (musicItem == null)
                          continue;
                      String itemID = musicItem.getId();
                      boolean itemActive = musicItem.isSameAs(serviceItem);
                      if (activity.cacheService.contains(itemID)) {
                          CacheItem cacheItem = activity.cacheService.getItem(itemID);
                          if (cacheItem.isAvailable()) {
                              // Reachability is probed only while the network is up, so with no
                              // network every available entry becomes unavailable. This pass never
                              // sets an entry back to available.
                              boolean itemAvail = (networkAvailable && Audio69649.isItemReachable(activity, itemID));
                              if (!itemAvail) {
                                  activity.cacheService.setAvailable(itemID, false);
                                  musicServiceAvail = true;
                              }
                          }
                          TrackStatus itemCacheStatus = cacheItem.getStatus();
                          // A QUEUED entry starts caching only when caching is allowed, the item
                          // is cacheable and its download is not already in progress.
                          if (updateCacheStatus && itemCacheStatus == TrackStatus.QUEUED) {
                              if (musicItem.isCacheable() && !musicItem.getDownloadInfo().isInProgress()) {
                                  activity.cacheService.startCaching(musicItem.getId(), false, false);
                              }
                          } else if ((itemCacheStatus == TrackStatus.PLAYING) || (itemCacheStatus == TrackStatus.STREAMING)) {
                              // A PLAYING or STREAMING entry becomes STOPPED unless it is the item
                              // the service is on within this same playlist.
                              if (!musicServiceActive || !itemActive) {
                                  activity.cacheService.setStatus(itemID, TrackStatus.STOPPED);
                                  musicServiceAvail = true;
                              }
                          }
                      }
                      // The status follows the service. Streaming gives STREAMING, other playback
                      // gives PLAYING, and paused gives PAUSED; a stopped service changes nothing.
                      // Example: the service streams item 3 of this playlist, so item 3 is set to
                      // STREAMING and the result becomes true.
                      if (musicServiceActive && itemActive) {
                          if (activity.audioService.isPlaying()) {
                              if (activity.audioService.isStreaming()) {
                                  activity.cacheService.setStatus(itemID, TrackStatus.STREAMING);
                                  musicServiceAvail = true;
                              } else {
                                  activity.cacheService.setStatus(itemID, TrackStatus.PLAYING);
                                  musicServiceAvail = true;
                              }
                          } else if (activity.audioService.isPaused()) {
                              activity.cacheService.setStatus(itemID, TrackStatus.PAUSED);
                              musicServiceAvail = true;
                          }
                      }
                }
            } else {
                // With no playback service, only availability is refreshed; statuses stay as they
                // are.
                int cacheItems = activity.playlist.size();
                int currentItem = 0;
                for(; currentItem < cacheItems && !isCancelled(); ++currentItem) {
                    AudioItem musicItem = activity.playlist.getItem(currentItem);
                    if (musicItem == null)
                        continue;
                    String itemID = musicItem.getId();
                    if (activity.cacheService.contains(itemID)) {
                        CacheItem cacheItem = activity.cacheService.getItem(itemID);
                        if (cacheItem.isAvailable()) {
                            boolean itemAvail = (networkAvailable && Audio69649.isItemReachable(activity, itemID));
                            if (!itemAvail) {
                                activity.cacheService.setAvailable(itemID, false);
                                musicServiceAvail = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
				@SuppressWarnings("unused")
				AudioCacheService cacheService = activity.cacheService;
			}
        }
        // True when at least one setAvailable or setStatus call ran during this pass.
        return new Boolean(musicServiceAvail);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object obj) {
        Boolean cacheRefresh = (Boolean)obj;
        // A cancelled task or a false result leaves the list untouched. onPostExecute runs on the
        // UI thread, so notifying the adapter here is allowed.
        if (!isCancelled() && cacheRefresh.booleanValue()) {
            @SuppressWarnings("deprecation")
			BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    Audio69649 activity;
}
