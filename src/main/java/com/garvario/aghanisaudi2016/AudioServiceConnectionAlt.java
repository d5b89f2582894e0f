package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to Audio69649 and reconciles the playlists.
 */
final class AudioServiceConnectionAlt implements ServiceConnection {
    final Audio69649 activity;

    AudioServiceConnectionAlt(Audio69649 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        ServiceBinder sb = (ServiceBinder) binder;
        this.activity.audioService = ((AudioService) sb.getService());
        this.activity.serviceBound = true;
        // Service and flag are set first so the callbacks below can use them.
        this.activity.onAudioServiceBound();
        Audio69649.refreshPlaybackUi();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio69649.onPlaybackPaused(this.activity);
        }
        if ((this.activity.playlist != null) && (this.activity.audioService != null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty service playlist takes the activity's; a different non-empty one replaces
            // the activity's, so the service's list wins.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reload();
                this.activity.audioService.setPlayOrder(Audio69649.getCurrentMode());
            } else if (this.activity.playlist.isDifferentFrom(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.reload();
                this.activity.audioService.setPlayOrder(Audio69649.getCurrentMode());
                Audio69649.getCurrentMode();
                // The adapter is pointed at the service playlist so the list matches playback.
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio69649.getCurrentMode();

            // Pending playback is applied before the pending playlist, once the playlists agree.
            if (this.activity.resumePending) {

                Audio69649.applyPendingPlayback(this.activity);
                Audio69649.applyPendingPlaylist(this.activity);
            }
        }
        Audio69649.onPlayerReady(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        // Only the flag is cleared; the service reference stays.
        this.activity.serviceBound = false;
    }
}
