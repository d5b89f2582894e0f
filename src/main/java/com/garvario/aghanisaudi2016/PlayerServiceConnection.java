/*
 * Attaches the activity to the playback service and reconciles their playlists. On connect it
 * stores the service, refreshes the seek bar and restarts blinking if playback is paused. If the
 * service already has a non-empty playlist matching the activity's, the activity adopts the
 * service's instance; if the service's playlist is missing or empty, the service is given the
 * activity's. A pending sync then starts the first track, and mode indicators are updated last,
 * even when the activity has no playlist.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
        Audio69585.isStateLoggingEnabled();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio69585.startBlinking(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that differs from the activity's is left alone, and
                // neither side changes.
                if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                    // After this, the activity, its adapter and the service all hold the same
                    // playlist object.
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.playlistChanged();
                    this.audio.audioService.setAutoPlay(Audio69585.isCacheLoggingEnabled());
                    Audio69585.isCacheLoggingEnabled();
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                // Reached when the service has no playlist or an empty one; the service is given
                // the activity's playlist.
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.playlistChanged();
                this.audio.audioService.setAutoPlay(Audio69585.isCacheLoggingEnabled());
            }
            Audio69585.isCacheLoggingEnabled();
            // The first track is started only after the playlists are reconciled, and the pending
            // flag is cleared after that start.
            if (this.audio.syncPending) {
                Audio69585.playFirstTrack(this.audio);
                Audio69585.clearSyncPending(this.audio);
            }
        }
        Audio69585.updateModeIndicators(this.audio);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the bound flag is cleared here; audioService keeps its last reference.
        this.audio.serviceBound = false;
    }
}
