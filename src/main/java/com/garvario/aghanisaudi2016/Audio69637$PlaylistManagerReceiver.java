/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded list is
 * read from the manager's static current playlist. The activity's saved shuffle and repeat modes
 * are put on it, it is synced with the audio service and shown, and its indicators are updated.
 * When the service was playing the previous list, or has no list, the new list is also handed to
 * the service. A failed load starts an expansion from the resource arrays. An expansion error only
 * hides the refresh spinner. The activity registers this receiver in onStart and unregisters it in
 * onStop.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69637$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio69637 activity;

    public Audio69637$PlaylistManagerReceiver(Audio69637 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            boolean currentList = false;
            // currentList has to be worked out before activity.playlist is replaced, since
            // afterwards the check would compare against the new list. A service with no playlist
            // at all also counts as current.
            if ((activity.audioService != null)
                && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
            {
                currentList = true;
            }
            // The modes come from preferences and overwrite whatever modes the loaded list
            // carried, so a user's choice survives a reload.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getPlaylistMode();
            Playlist loadedList = Audio69637_PlaylistManager.getCurrentPlaylist();
            if (loadedList != null)
            {
                activity.playlist = loadedList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                // syncPlaylist runs first and carries the playing track's index into the new list;
                // showPlaylist then rebinds the adapter and restores the saved scroll position.
                Audio69637.syncPlaylist(activity, activity.playlist);
                Audio69637.showPlaylist(activity, activity.getListView());
                Audio69637.updateIndicators(activity);
                // The loaded list is written straight back through the manager, which makes it the
                // manager's shared current playlist again.
                activity.savePlaylist();
                // For the list the service was playing, setPlaylist plus playlistChanged makes the
                // service use the new object. syncPlaylist may already have done this.
                if (currentList)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.playlistChanged();
                }
                Audio69637.playbackLoggingEnabled();
                activity.updateSeekBar();
                Audio69637.positionLoggingEnabled();
                // After a reload the time label starts blinking again if playback is paused on
                // this list.
                if ((activity.audioService != null) && activity.isPlayingPlaylist()
                    && (activity.audioService.getState() == PlaybackState.Paused))
                {
                    Audio69637.startBlinking(activity);
                }
                Audio69637.cacheLoggingEnabled();
            }
        }
        else if ("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No usable saved list: build one from the resource arrays; PLAYLIST_EXPANDED then
            // brings it back here.
            activity.expandPlaylist();
        }
        else if ("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean currentList = false;
            // Same rule as for a loaded list: decide before activity.playlist is reassigned.
            if ((activity.audioService != null)
                && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
            {
                currentList = true;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getPlaylistMode();
            Playlist expandedList = Audio69637_PlaylistManager.getCurrentPlaylist();
            if (expandedList != null)
            {
                activity.playlist = expandedList;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                // An expanded list is not saved here, unlike a loaded one; the expand intent from
                // expandPlaylist already asks the manager to save after expanding.
                Audio69637.syncPlaylist(activity, activity.playlist);

                Audio69637.showPlaylist(activity, activity.getListView());
                Audio69637.updateIndicators(activity);
                if (currentList)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.playlistChanged();
                }
                Audio69637.cacheLoggingEnabled();
            }
            // The spinner is hidden even when the manager has no playlist to hand back, so a
            // failed lookup does not leave it spinning.
            activity.hideRefreshProgress();
        }
        else if ("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // nothing to do
        }
        else if ("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // The STATUS extra has to be a PlaylistStatus constant name, or valueOf throws
                // IllegalArgumentException. Only ERROR_EXPANDING needs a UI change: it ends the
                // refresh spinner that expandPlaylist started.
                PlaylistStatus pStatus = PlaylistStatus.valueOf(status);
                switch (pStatus)
                {
                    case ERROR_EXPANDING:
                    {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
