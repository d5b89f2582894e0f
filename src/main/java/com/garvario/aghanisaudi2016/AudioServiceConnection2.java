/*
 * Receives the audio service binding for Audio69762, stores the service on the activity and brings
 * the screen and the two playlists into agreement. On connect it refreshes the seek bar and blinks
 * the time if playback is paused. It then hands the activity's list to an empty service or adopts
 * the service's equal one, and plays the first track if a sync is pending. On disconnect only
 * mIsBound is cleared, and mAudioService keeps its last value.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio69762 activity;

    AudioServiceConnection2(Audio69762 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        ServiceBinder sb = (ServiceBinder) binder;
        this.activity.mAudioService = ((AudioService) sb.getService());
        this.activity.mIsBound = true;
        this.activity.updateSeekBar();
        if (this.activity.mAudioService.getState() == PlaybackState.Paused) {
            this.activity.blinkCurrentTime();
        }
        if ((this.activity.mPlaylist != null) && (this.activity.mAudioService != null)) {
            Playlist servicePlaylist = this.activity.mAudioService.getPlaylist();
            // An empty service playlist takes the activity's; the same non-empty one replaces
            // the activity's, so a running service's list wins.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.activity.mAudioService.setPlaylist(this.activity.mPlaylist);
                this.activity.mAudioService.playlistChanged();
                // Auto-play is set to false in both branches, so the only playback started here is
                // the pending-sync playTrack(0) below.
                this.activity.mAudioService.setAutoPlay(false);
            } else if (this.activity.mPlaylist.isSamePlaylist(servicePlaylist)) {
                this.activity.mPlaylist = servicePlaylist;
                this.activity.mAudioService.playlistChanged();
                this.activity.mAudioService.setAutoPlay(false);
                // The adapter is pointed at the service's instance so the list shows it; a null
                // adapter is skipped.
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // This check runs after either branch or neither, so a pending sync plays track 0 even
            // when the two lists differ.
            if (this.activity.mPendingSync) {
                this.activity.playTrack(0);
                this.activity.mPendingSync = false;
            }
        }
        // The indicators are refreshed on every connect, including when the activity has no
        // playlist.
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        this.activity.mIsBound = false;
    }
}
