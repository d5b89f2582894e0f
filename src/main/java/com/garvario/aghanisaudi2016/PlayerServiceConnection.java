package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound audio service and merges playlists; runs on the main thread when binding
 * finishes.
 */
final class PlayerServiceConnection implements ServiceConnection {
    final Audio69585 audio;

    PlayerServiceConnection(final Audio69585 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.audio.serviceBound = true;
        this.audio.refreshSeekBar();
        Audio69585.access$3900();
        // When the service is paused, the paused view is restored at once.
        if (this.audio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Audio69585.access$6400(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // An equivalent playlist already in the service replaces the local one, so both
                // share one instance; a different one is left alone.
                if (this.audio.playlist.isEquivalent(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.refreshPlaylist();
                    this.audio.audioService.updateOptions(Audio69585.access$4600());
                    Audio69585.access$4600();
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.updateOptions(Audio69585.access$4600());
            }
            Audio69585.access$4600();
            // Auto-play waits for the service, because before this point there is nothing to play
            // it on.
            if (this.audio.autoPlayPending) {
                Audio69585.access$7200(this.audio);
                Audio69585.access$7300(this.audio);
            }
        }
        Audio69585.access$6700(this.audio);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}
