/*
 * Binds the activity to the playback service and, once connected, stores the service, refreshes
 * the controls and starts blinking if playback is paused. It then reconciles the activity's
 * playlist with the service's. A missing or empty service playlist is replaced by the activity's.
 * A matching one is adopted by the activity and handed to the list adapter. A pending scroll
 * request then plays the first track, and the indicators are refreshed last. Disconnection only
 * lowers the bound flag and leaves the service reference in place.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

  final Audio69644 activity;

  AudioServiceConnection(final Audio69644 activity) {
    this.activity = activity;
  }

  @Override public final void onServiceConnected(final ComponentName name, final IBinder service) {
    // The binder must be a ServiceBinder; any other binder makes this cast throw
    // ClassCastException.
    activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    // The bound flag is set before updateControls so that callbacks see the service as ready.
    activity.serviceBound = true;

    activity.updateControls();

    Audio69644.positionLoggingEnabled();

    if (activity.audioService.getState() == PlaybackState.Paused) {
      activity.startBlinking();
    }

    if (activity.playlist != null && activity.audioService != null) {
      final Playlist newPlaylist = activity.audioService.getPlaylist();

      // In this case the activity's list is pushed in, playlistChanged tells the service, and
      // autoplay takes the result of cacheLoggingEnabled.
      if (newPlaylist == null || newPlaylist.size() == 0) {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.playlistChanged();
        activity.audioService.setAutoPlay(Audio69644.cacheLoggingEnabled());
      }
      else {
        // The service's copy of the same playlist is shared, and the list adapter is pointed at it.
        if (activity.playlist.isSamePlaylist(newPlaylist)) {
          activity.playlist = newPlaylist;

          activity.audioService.playlistChanged();

          activity.audioService.setAutoPlay(Audio69644.cacheLoggingEnabled());

          Audio69644.cacheLoggingEnabled();

          final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();

          if (adapter != null) {
            adapter.setPlaylist(activity.playlist);
          }
        }
      }

      Audio69644.cacheLoggingEnabled();

      // Runs whether or not the playlists matched, as long as the activity has a playlist.
      if (activity.pendingTrackScroll) {
        activity.playFirstTrack();
        activity.clearPendingTrackScroll();
      }
    }

    activity.updateIndicators();
  }

  @Override public final void onServiceDisconnected(final ComponentName name) {
    activity.serviceBound = false;
  }

}
