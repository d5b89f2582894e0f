package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt
    implements ServiceConnection
{

    PlayerServiceConnectionAlt(Audio69639 audio69639)
    {
        this.owner = audio69639;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder or this cast throws.
        this.owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        this.owner.serviceBound = true;
        this.owner.updateSeekBar();
        Audio69639 activity = this.owner;
        Audio69639.access$3900();
        // A paused player is handled before the playlist is reconciled.
        if(this.owner.audioService.getState() == PlaybackState.Paused)
            Audio69639.access$6400(this.owner);
        if(this.owner.playlist != null && this.owner.audioService != null)
        {
            Playlist playlist = this.owner.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this screen's one.
            if(playlist != null && playlist.size() != 0)
            {
                // On a match the service's instance is used, so both share one list and the
                // adapter is pointed at it.
                if(this.owner.playlist.matches(playlist))
                {
                    this.owner.playlist = playlist;
                    this.owner.audioService.refresh();
                    this.owner.audioService.setMode(Audio69639.access$4600());
                    Audio69639 reloadedActivity = this.owner;
                    Audio69639.access$4600();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.owner.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refresh();
                this.owner.audioService.setMode(Audio69639.access$4600());
            }
            Audio69639 boundActivity = this.owner;
            Audio69639.access$4600();
            // Refreshing the list is done only when it has been asked for.
            if(this.owner.needsListRefresh)
            {
                Audio69639.access$7200(this.owner);
                Audio69639.access$7300(this.owner);
            }
        }
        Audio69639.access$6700(this.owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last value.
        this.owner.serviceBound = false;
    }

    final Audio69639 owner;
}
