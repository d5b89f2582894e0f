package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the activity and reconciles the two playlists.
 */
final class AudioServiceConnection2 implements ServiceConnection {
    final Audio69647 activity;

    AudioServiceConnection2(Audio69647 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        ServiceBinder sb = (ServiceBinder) binder;
        this.activity.audioService = ((AudioService) sb.getService());
        this.activity.serviceBound = true;
        // The service reference and bound flag are set before any callback so those callbacks can
        // use the service.
        this.activity.onAudioServiceBound();
        Audio69647.refreshPlaybackUi();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio69647.onPlaybackPaused(this.activity);
        }
        if ((this.activity.playlist != null) && (this.activity.audioService != null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty service playlist takes the activity's; a different non-empty one replaces
            // the activity's, so a running service's list wins.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reload();
                this.activity.audioService.setPlayOrder(Audio69647.getCurrentMode());
            } else if (this.activity.playlist.isDifferentFrom(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.reload();
                this.activity.audioService.setPlayOrder(Audio69647.getCurrentMode());
                Audio69647.getCurrentMode();
                // The adapter is pointed at the service playlist so the list shows what the
                // service will play.
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio69647.getCurrentMode();
            // Pending playback is applied before the pending playlist, and only after the
            // playlists agree.
            if (this.activity.resumePending) {
                Audio69647.applyPendingPlayback(this.activity);
                Audio69647.applyPendingPlaylist(this.activity);
            }
        }
        Audio69647.onPlayerReady(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        // Only the flag is cleared; the service reference is kept.
        this.activity.serviceBound = false;
    }
}
