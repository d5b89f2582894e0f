package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callback that is invoked when the service connection is established or broken.
 */
final class PlaybackServiceConnection22 implements ServiceConnection {
    final Audio69760 activity;

    PlaybackServiceConnection22(Audio69760 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Get a handle to the playback service.
        ServiceBinder sb = (ServiceBinder)service;
        // The binder is assumed to be a ServiceBinder wrapping an AudioService.
        activity.audioService = (AudioService)sb.getService();
        activity.serviceBound = true;

        // Get the initial playback state.
        activity.refreshSeekBar();
        Audio69760.updatePauseButton();

        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.startBlinking();
        }

        // If we have a playlist then make sure that the audio service is processing
        // playlist items.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own.
            if (serviceList == null || serviceList.size() == 0) {
                // If no playlist is associated with the service yet, associate the playlist.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.playlistChanged();
                activity.audioService.setAutoPlay(Audio69760.loadPlaybackMode());
            } else {
                // The service's playlist is adopted only when isSamePlaylist allows it, and the
                // adapter is pointed at the same instance.
                if (activity.playlist.isSamePlaylist(serviceList)) {
                    // Take over the playlist that the service has.
                    activity.playlist = serviceList;
                    activity.audioService.playlistChanged();
                    activity.audioService.setAutoPlay(Audio69760.loadPlaybackMode());
                    Audio69760.loadPlaybackMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }

            Audio69760.loadPlaybackMode();

            // If the playlist sync flag is set perform the sync.
            if (activity.pendingSync) {
                // A pending sync waits until the service is bound, since it needs the service.
                activity.playTrackAt(0);
                activity.pendingSync = false;
            }
        }

        // Resume any updates.
        activity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is left set; only the bound flag is cleared.
        activity.serviceBound = false;
    }
}
