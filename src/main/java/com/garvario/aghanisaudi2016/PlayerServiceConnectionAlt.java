/*
 * Connects an Audio69631 activity to the playback service and brings the activity's playlist and
 * the service's playlist into line. After storing the service and updating the controls, it starts
 * blinking for the paused state. It then adopts a matching service playlist or pushes the
 * activity's own playlist to an empty service, and it always updates the indicators at the end.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt
    implements ServiceConnection
{

    PlayerServiceConnectionAlt(Audio69631 audio69639)
    {
        this.owner = audio69639;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The casts need a ServiceBinder whose service is an AudioService.
        this.owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        this.owner.serviceConnected = true;
        this.owner.updateControls();
        Audio69631 activity = this.owner;
        Audio69631.isPositionUpdateEnabled();
        // Only a Paused state starts blinking; no other state does anything here.
        if(this.owner.audioService.getState() == PlaybackState.Paused)
            Audio69631.startBlinking(this.owner);
        if(this.owner.playlist != null && this.owner.audioService != null)
        {
            Playlist playlist = this.owner.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it receives the owner's playlist. A
            // non-empty playlist that isSamePlaylist rejects is left untouched, and the owner
            // keeps its own.
            if(playlist != null && playlist.size() != 0)
            {
                if(this.owner.playlist.isSamePlaylist(playlist))
                {
                    // The owner switches to the service's instance so both work on one object, and
                    // the adapter is then moved to that instance too.
                    this.owner.playlist = playlist;
                    this.owner.audioService.playlistChanged();
                    this.owner.audioService.setAutoPlay(Audio69631.isCacheUpdateEnabled());
                    Audio69631 reloadedActivity = this.owner;
                    Audio69631.isCacheUpdateEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.owner.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.playlistChanged();
                this.owner.audioService.setAutoPlay(Audio69631.isCacheUpdateEnabled());
            }
            Audio69631 boundActivity = this.owner;
            Audio69631.isCacheUpdateEnabled();
            // The pending scroll is only handled when the owner has a playlist; playFirstTrack
            // runs before clearPendingScroll.
            if(this.owner.pendingScrollToCurrent)
            {
                Audio69631.playFirstTrack(this.owner);
                Audio69631.clearPendingScroll(this.owner);
            }
        }
        // This runs on every connect, even when the owner's playlist is null.
        Audio69631.updateIndicators(this.owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only serviceConnected is reset; the audioService field keeps the old reference.
        this.owner.serviceConnected = false;
    }

    final Audio69631 owner;
}
