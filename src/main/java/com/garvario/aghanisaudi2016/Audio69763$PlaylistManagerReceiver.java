/*
 * Reacts to the playlist manager service's broadcasts for one activity. A loaded or expanded
 * playlist is taken from the manager's static current-playlist slot, given the repeat mode and
 * play order stored in preferences, synced with the audio service and shown in the list. A failed
 * load starts an expansion from the resource arrays instead. The loaded branch also saves the
 * playlist file, refreshes the seek bar and resumes the pause blink; the expanded branch skips
 * those steps and hides the refresh spinner, as an expansion error does.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69763$PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio69763 activity;

  public Audio69763$PlaylistManagerReceiver(Audio69763 activity) {
    this.activity = activity; }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Decided before the activity's playlist is replaced: true when the service has no playlist
      // or holds the one about to be replaced. Only then is the new list pushed to the service
      // below.
      boolean playingPlaylist = (this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
      // Modes come from preferences rather than from the loaded playlist, so the user's last
      // choices override whatever the file held.
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getPlaylistMode();
      Playlist loaded = Audio69763_PlaylistManager.getCurrentPlaylist();
      // A null slot leaves the activity's playlist, list and service untouched.
      if (loaded != null) {
        this.activity.playlist = loaded;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        Audio69763.syncServicePlaylist(this.activity, this.activity.playlist);
        Audio69763.refreshList(this.activity, this.activity.getListView());
        Audio69763.updateIndicators(this.activity);
        // Writes the freshly loaded list back through the manager's SAVE action.
        this.activity.savePlaylistFile();
        if (playingPlaylist) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.playlistChanged();
        }
        Audio69763.isPlayingRefreshEnabled();
        this.activity.updateSeekBar();
        Audio69763.isPositionDebugEnabled();
        // When the screen returns to a paused track of this playlist, the time label starts
        // blinking again.
        if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlaybackState.Paused)) {
          Audio69763.startBlinking(this.activity);
        }
        Audio69763.isCacheDebugEnabled();
      }
    }
    else if ("com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // No usable saved file, so the playlist is rebuilt from the bundled resource arrays.
      this.activity.expandPlaylist();
    } else if ("com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean playingPlaylist = (this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getPlaylistMode();
      Playlist expanded = Audio69763_PlaylistManager.getCurrentPlaylist();
      if (expanded != null) {
        this.activity.playlist = expanded;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        Audio69763.syncServicePlaylist(this.activity, this.activity.playlist);
        Audio69763.refreshList(this.activity, this.activity.getListView());
        Audio69763.updateIndicators(this.activity);
        if (playingPlaylist) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.playlistChanged();
        }
        Audio69763.isCacheDebugEnabled();
      }
      // Runs even when the slot was empty, so the spinner shown by expandPlaylist never outlives
      // an expansion broadcast.
      this.activity.hideRefreshSpinner();
    } else if ("com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    } else if ("com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusName = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // valueOf throws for an unknown status name; of all statuses only ERROR_EXPANDING is acted
        // on, by dropping the spinner.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
        case ERROR_EXPANDING:
          this.activity.hideRefreshSpinner();
          break;
        default:
          break;
        }
      }
    }
  }
}
