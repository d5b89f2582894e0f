/*
 * Runs in the background for an Audio69637 owner and brings each playlist item's cache record in
 * line with the network and the playback service, then refreshes the list adapter if any record
 * changed. All of its inputs come from the owner's fields, so owner must be set before execute.
 * The Boolean from doInBackground reaches onPostExecute on the UI thread.
 */
package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackPlaylistStatusTask extends AsyncTask
{

    TrackPlaylistStatusTask()
    {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // Both the playlist and cacheService must be present; otherwise nothing is checked and the
        // result is false.
        if(owner.playlist != null && owner.cacheService != null)
        {
            // Network state is sampled once per run, not once per item.
            boolean connected = NetworkUtils.isNetworkAvailable(owner);
            boolean wifiConnected = NetworkUtils.isDownloadAllowed(owner);
            // With no playback service, only the downloaded-mark cleanup in the else branch runs.
            if(owner.audioService != null)
            {
                // If the service holds a different playlist, isCurrentPlaylist is false, so no
                // item gets its play state set below and any PLAYING or STREAMING record is
                // stopped.
                boolean isCurrentPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                int count = owner.playlist.size();
                changed = false;
                // The loop stops as soon as the task is cancelled; changed reflects only the items
                // visited up to then.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                	AudioItem audioitem = owner.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUri();
                        boolean isCurrentItem = audioitem.isSameAs(currentItem);
                        if(owner.cacheService.hasItem(s))
                        {
                        	CacheItem cacheitem = owner.cacheService.getItem(s);
                            // A cached mark is cleared when offline or when isCached rejects
                            // the id.
                            if(cacheitem.isDownloaded() && (!connected || !Audio69637.isCached(owner, s)))
                            {
                                owner.cacheService.setDownloaded(s, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // On wifi, a queued downloadable item that is not a live stream starts
                            // its download without setting changed.
                            if(wifiConnected && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem.isDownloadable() && !audioitem.getSourceType().isLiveStream())
                                    owner.cacheService.download(audioitem.getUri(), false, false);
                            } else if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                            {
                                // A PLAYING or STREAMING record for an item that is not the one
                                // now in the service is reset to STOPPED.
                                owner.cacheService.setStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even when the cache had no record for the uri. While playing
                        // or paused, the current item's state is rewritten and changed set to true
                        // on every run, so the adapter refreshes each time.
                        if(isCurrentPlaylist && isCurrentItem)
                        {
                            if(owner.audioService.isPlaying())
                            {
                                if(owner.audioService.isStreaming())
                                {
                                    owner.cacheService.setStatus(s, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    owner.cacheService.setStatus(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(owner.audioService.isPaused())
                            {
                                owner.cacheService.setStatus(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // Same downloaded-mark cleanup as above, used when no playback service is bound.
                int count = owner.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = owner.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUri();
                        if(owner.cacheService.hasItem(s) && owner.cacheService.getItem(s).isDownloaded() && (!connected || !Audio69637.isCached(owner, s)))
                        {
                            owner.cacheService.setDownloaded(s, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(owner.playlist != null)
            {
            	AudioCacheService audiocacheservice = owner.cacheService;
            }
            changed = false;
        }
        // Boxed to fit AsyncTask's Object result type.
        return new Boolean(changed);
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled run never
     * touches the adapter.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // The adapter is notified only when at least one record changed.
        if(!isCancelled() && result.booleanValue())
        {
            // The owner's list adapter must be a BaseAdapter for this cast to succeed.
            BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Audio69637 owner;
}
