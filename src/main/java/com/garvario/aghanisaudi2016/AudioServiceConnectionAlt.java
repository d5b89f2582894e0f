/*
 * Stores the bound audio service on Audio69610 and brings its controls and playlist in line,
 * changing activity state mostly through that class's static helpers. On connect it refreshes the
 * controls and starts blinking if playback is paused. An empty service playlist then receives the
 * activity's list, an equal one replaces the activity's, and a pending refresh plays the first
 * track. On disconnect only serviceConnected is cleared.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to Audio69610 and reconciles the playlists.
 */
final class AudioServiceConnectionAlt implements ServiceConnection {
    final Audio69610 activity;

    AudioServiceConnectionAlt(Audio69610 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        // Any binder other than a ServiceBinder makes this cast throw ClassCastException.
        ServiceBinder sb = (ServiceBinder) binder;
        this.activity.audioService = ((AudioService) sb.getService());
        this.activity.serviceConnected = true;
        this.activity.updatePlayerControls();
        Audio69610.playingStateFlag();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio69610.startBlinking(this.activity);
        }
        if ((this.activity.playlist != null) && (this.activity.audioService != null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty service playlist takes the activity's; the same non-empty one replaces
            // the activity's, so the service's list wins.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.playlistChanged();
                // Auto-play takes whatever cacheFlag() returns at this moment rather than a
                // constant.
                this.activity.audioService.setAutoPlay(Audio69610.cacheFlag());
            } else if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.playlistChanged();
                this.activity.audioService.setAutoPlay(Audio69610.cacheFlag());
                Audio69610.cacheFlag();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio69610.cacheFlag();

            // This runs after either branch or neither, so a pending refresh starts the first
            // track even when the lists differ.
            if (this.activity.refreshPending) {

                Audio69610.playFirstTrack(this.activity);
                Audio69610.clearRefreshPending(this.activity);
            }
        }
        // The indicators are updated on every connect, even when the activity has no playlist.
        Audio69610.updateIndicators(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        this.activity.serviceConnected = false;
    }
}
