/*
 * Runs in the background over the owner's playlist and brings each item's cache record in line
 * with the network and with the playback service, then refreshes the list adapter on the UI thread
 * if any record changed. doInBackground reads the owner's playlist, cache service and audio
 * service directly, so owner must be assigned before execute is called. The Boolean result goes to
 * onPostExecute.
 */
package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistStatusTask extends AsyncTask
{

    PlaylistStatusTask()
    {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // Both the playlist and the cache service must be present; otherwise the task reports no
        // change.
        if(owner.playlist != null && owner.audioCacheService != null)
        {
            // Both network checks are read once before the loop, so a network change during the
            // walk is only seen on the next run.
            boolean connected = NetworkUtils.isNetworkAvailable(owner);
            boolean wifiConnected = NetworkUtils.isDownloadAllowed(owner);
            // Without a playback service, only stale downloaded marks can be cleared, because
            // syncing play state needs the service.
            if(owner.audioService != null)
            {
                // When the service is playing another playlist, isCurrentPlaylist is false, and
                // that alone stops any item from being treated as current below.
                boolean isCurrentPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                int count = owner.playlist.size();
                changed = false;
                // isCancelled is checked on every pass, so cancel() ends the walk early, and
                // changed then covers only the items already visited.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                	AudioItem audioitem = owner.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUri();
                        boolean isCurrentItem = audioitem.isSameAs(currentItem);
                        if(owner.audioCacheService.hasItem(s))
                        {
                            CacheItem cacheitem = owner.audioCacheService.getItem(s);
                            // A downloaded mark is dropped when offline or when
                            // Audio69631.isCached returns false for the uri; for example, going
                            // offline with a downloaded item sets it to not downloaded and changed
                            // to true.
                            if(cacheitem.isDownloaded() && (!connected || !Audio69631.isCached(owner, s)))
                            {
                                owner.audioCacheService.setDownloaded(s, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // On a network that allows downloads, a QUEUED item starts downloading
                            // if it is downloadable and not a live stream. Because of the else, a
                            // QUEUED item never reaches the STOPPED step, and starting a download
                            // does not set changed.
                            if(wifiConnected && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem.isDownloadable() && !audioitem.getSourceType().isLiveStream())
                                    owner.audioCacheService.download(audioitem.getUri(), false, false);
                            } else if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                            {
                                // A record left as PLAYING or STREAMING that is not the service's
                                // current item in the current playlist is reset to STOPPED.
                                owner.audioCacheService.setStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not the cache had the uri. While playing or paused,
                        // the current item is written STREAMING, PLAYING or PAUSED and changed is
                        // set to true every time, even if the state was already the same.
                        if(isCurrentPlaylist && isCurrentItem)
                        {
                            if(owner.audioService.isPlaying())
                            {
                                if(owner.audioService.isStreaming())
                                {
                                    owner.audioCacheService.setStatus(s, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    owner.audioCacheService.setStatus(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(owner.audioService.isPaused())
                            {
                                owner.audioCacheService.setStatus(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // Fallback with no playback service: the same downloaded-mark check as above, with
                // no state changes.
                int count = owner.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = owner.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUri();
                        if(owner.audioCacheService.hasItem(s) && owner.audioCacheService.getItem(s).isDownloaded() && (!connected || !Audio69631.isCached(owner, s)))
                        {
                            owner.audioCacheService.setDownloaded(s, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(owner.playlist != null)
            {
                AudioCacheService audiocacheservice = owner.audioCacheService;
            }
            changed = false;
        }
        // The flag is boxed so it can pass through AsyncTask's Object result; onPostExecute
        // unboxes it.
        return new Boolean(changed);
    }

    /**
     * Nothing needs undoing; AsyncTask calls this instead of onPostExecute once the task is
     * cancelled.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // The list is redrawn only when a record changed and the task was not cancelled.
        if(!isCancelled() && result.booleanValue())
        {
            // The cast means the owner's list adapter must extend BaseAdapter.
            BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Audio69631 owner;
}
