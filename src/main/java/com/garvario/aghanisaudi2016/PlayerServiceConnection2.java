/*
 * Connects the owner activity to the playback service and brings their playlists together. On
 * connect it stores the service, refreshes the seek bar and starts blinking if playback is paused.
 * It then either adopts the service's matching playlist or gives the owner's playlist to a service
 * that has none, and it always updates the indicators at the end.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2
    implements ServiceConnection
{

    PlayerServiceConnection2(Audio69637 audio69637)
    {
        this.owner = audio69637;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder that wraps an AudioService, or the casts throw.
        this.owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        this.owner.serviceBound = true;
        this.owner.updateSeekBar();
        Audio69637 activity = this.owner;
        Audio69637.positionLoggingEnabled();
        // Blinking is started only for the Paused state; preparing, playing and stopped states
        // start nothing here.
        if(this.owner.audioService.getState() == PlaybackState.Paused)
            Audio69637.startBlinking(this.owner);
        if(this.owner.playlist != null && this.owner.audioService != null)
        {
            Playlist playlist = this.owner.audioService.getPlaylist();
            // If the service's playlist is null or empty, the owner's playlist replaces it. A
            // non-empty one is adopted only when isSamePlaylist matches, and a different non-empty
            // playlist is left as it is on both sides.
            if(playlist != null && playlist.size() != 0)
            {
                if(this.owner.playlist.isSamePlaylist(playlist))
                {
                    // Taking the service's instance means the owner and the service share one
                    // Playlist object, so the adapter is pointed at that same object.
                    this.owner.playlist = playlist;
                    this.owner.audioService.playlistChanged();
                    this.owner.audioService.setAutoPlay(Audio69637.cacheLoggingEnabled());
                    Audio69637 reloadedActivity = this.owner;
                    Audio69637.cacheLoggingEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.owner.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.playlistChanged();
                this.owner.audioService.setAutoPlay(Audio69637.cacheLoggingEnabled());
            }
            Audio69637 boundActivity = this.owner;
            Audio69637.cacheLoggingEnabled();
            // needsListRefresh is only checked when the owner has a playlist, and clearListRefresh
            // runs right after playFirstTrack.
            if(this.owner.needsListRefresh)
            {
                Audio69637.playFirstTrack(this.owner);
                Audio69637.clearListRefresh(this.owner);
            }
        }
        // Indicators are updated even when the owner has no playlist.
        Audio69637.updateIndicators(this.owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared; audioService still holds the old service reference.
        this.owner.serviceBound = false;
    }

    final Audio69637 owner;
}
