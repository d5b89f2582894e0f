package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callback that is invoked when the service connection is established or broken.
 */
final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio69652 activity;

    PlaybackServiceConnection3(Audio69652 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Get a handle to the playback service.
        ServiceBinder sb = (ServiceBinder)service;
        // The binder is assumed to be a ServiceBinder wrapping an AudioService; any other binder
        // throws ClassCastException here.
        activity.audioService = (AudioService)sb.getService();
        activity.serviceBound = true;

        // Get the initial playback state.
        activity.refreshSeekBar();
        // The UI is updated right after binding so it matches the service's current state before
        // any playlist sync.
        Audio69652.updatePauseButton();

        if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            activity.showPausedState();
        }

        // If we have a playlist then make sure that the audio service is processing
        // playlist items.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own.
            if (serviceList == null || serviceList.size() == 0) {
                // If no playlist is associated with the service yet, associate the playlist.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setPlaybackMode(Audio69652.loadPlaybackMode());
            } else {
                // The service's playlist is adopted only when shouldReplaceWith allows it, and the
                // adapter is pointed at the same instance.
                if (activity.playlist.shouldReplaceWith(serviceList)) {
                    // Take over the playlist that the service has.
                    activity.playlist = serviceList;
                    activity.audioService.preparePlaylist();
                    activity.audioService.setPlaybackMode(Audio69652.loadPlaybackMode());
                    Audio69652.loadPlaybackMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }

            Audio69652.loadPlaybackMode();

            // If the playlist sync flag is set perform the sync.
            if (activity.pendingSync) {
                activity.syncPlaylist();
                activity.finishPlaylistSync();
            }
        }

        // Resume any updates.
        activity.setupProgressUpdateThread();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is left set; only the bound flag is cleared.
        activity.serviceBound = false;
    }
}
