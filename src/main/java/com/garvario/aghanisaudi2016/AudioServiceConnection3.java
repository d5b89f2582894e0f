/*
 * Links the activity to the playback service when Android reports the connection, then makes the
 * activity's and the service's playlists agree. On connect it stores the service, sets
 * serviceConnected, refreshes the seek bar and player state, and shows the paused look if the
 * service reports Paused. It then either gives an empty service the activity's playlist, or
 * switches the activity to the service's own instance when both hold the same list. After that it
 * calls playPendingItem and clearPendingPlay when needsSync is set, and finally
 * onAudioServiceReady. A disconnect only clears serviceConnected.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3
        implements ServiceConnection {

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder and getService must return an AudioService, or the
        // casts throw ClassCastException.
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio69651 audio69651 = activity;
        Audio69651.updatePlayerState();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio69651.showPausedState(activity);
        }
        if (activity.playlist != null) {
            if (activity.audioService != null) {
                Playlist serviceList = activity.audioService.getPlaylist();
                // A null or empty service playlist takes the activity's list. A matching one
                // replaces the activity's list, and the adapter is pointed at it. A non-empty list
                // that doesn't match leaves both sides as they are.
                if ((serviceList == null) || (serviceList.size() == 0)) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.playlistChanged();
                    activity.audioService.setAutoPlay(Audio69651.getPlaybackMode());
                } else if (activity.playlist.isSamePlaylist(serviceList)) {
                    // the service already holds this playlist; share that one
                    activity.playlist = serviceList;
                    activity.audioService.playlistChanged();
                    activity.audioService.setAutoPlay(Audio69651.getPlaybackMode());
                    Audio69651 audio69651_1 = activity;
                    Audio69651.getPlaybackMode();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(serviceList);
                }
                Audio69651 audio69651_2 = activity;
                Audio69651.getPlaybackMode();
                // Reached in every branch above, provided both playlist and audioService are set;
                // the play happens before the clear.
                if (activity.needsSync) {
                    Audio69651.playPendingItem(activity);
                    Audio69651.clearPendingPlay(activity);
                }
            }
        }
        // Also called when the activity has no playlist.
        Audio69651.onAudioServiceReady(activity);
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // audioService keeps its last reference here; only the flag changes.
        activity.serviceConnected = false;
    }

    AudioServiceConnection3(Audio69651 activity) {
        this.activity = activity;
    }

    final Audio69651 activity;
}
