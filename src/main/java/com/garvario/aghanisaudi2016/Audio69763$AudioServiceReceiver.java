/*
 * Turns the audio service's broadcasts into updates of the activity's player controls. State
 * changes switch the play and pause buttons, the blinking time label and the seek bar. Position
 * broadcasts move the seek bar and the time label. Now-playing text and error broadcasts set the
 * title line. Every broadcast is dropped unless the service is working on the activity's own
 * playlist. The activity registers it in onStart and unregisters it in onStop, and it reads and
 * writes the activity's package-visible fields directly.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69763$AudioServiceReceiver extends BroadcastReceiver {
  final Audio69763 activity;

  public Audio69763$AudioServiceReceiver(Audio69763 activity) {
    this.activity = activity; }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Checked before the action is looked at, so every branch, errors included, is skipped while
    // no service is bound or the service reports a different playlist.
    if (!this.activity.isPlayingPlaylist())
      return;
    if ("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED".equals(action)) {
      String state = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.STATE");
      intent.getIntExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
      // PlaybackState.valueOf throws IllegalArgumentException for a name outside the enum and
      // NullPointerException when the STATE extra is missing.
      switch (PlaybackState.valueOf(state)) {
      case Preparing:
        if (this.activity.audioService != null)
          this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
        // With true, and this playlist known to be playing, updatePlayButtons hides play and shows
        // pause.
        Audio69763.showPlayButtons(this.activity, true);
        Audio69763.stopBlinking(this.activity);
        if (this.activity.seekBar != null)
          this.activity.seekBar.setProgress(0);
        Audio69763.showCurrentTime(this.activity, "0:00");
        break;
      case Stopped:
        Audio69763.resetPosition(this.activity);
        Audio69763.showPlayButtons(this.activity, false);
        Audio69763.stopBlinking(this.activity);
        // The title is blanked only when it holds real text; the no-track placeholder, or a title
        // never set, stays as it is.
        if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
          this.activity.setTrackTitle("");
        break;
      case Playing:
        Audio69763.isPlayingRefreshEnabled();
        this.activity.updateSeekBar();
        Audio69763.showPlayButtons(this.activity, true);
        Audio69763.stopBlinking(this.activity);
        break;
      case Paused:
        // False always shows play and hides pause; the blinking time marks the pause until a
        // Preparing, Stopped or Playing broadcast stops it.
        Audio69763.showPlayButtons(this.activity, false);
        Audio69763.startBlinking(this.activity);
        break;
      default:
        break;
      }

      // Rows are redrawn after every state change so their views are rebuilt against the new
      // state.
      BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
    else if ("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED".equals(action)) {
      if (this.activity.seekBar != null) {
        // updateSeekBar set the bar's max from the service duration, so this position is in the
        // same units; formatTime turns it into the label text.
        int position = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.SEEK_POSITION", 0);
        this.activity.seekBar.setProgress(position);
        Audio69763.showCurrentTime(this.activity, Audio69763.formatTime(position));
      } else {
        Audio69763.isPositionDebugEnabled();
      }
    }
    else if ("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      Audio69763.isNowPlayingDebugEnabled();
      String text = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT");
      // An empty or missing text becomes the no-track string. A real text is blanked instead while
      // the service is stopped and the title already shows something other than that placeholder.
      if ((text == null) || (text.length() == 0))
        text = this.activity.getString(R.string.no_track);
      else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
        text = "";
      this.activity.setTrackTitle(text);
    } else if ("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED".equals(action)) {
    } else if ("com.garvario.aghanisaudi2016.broadcast.ERROR".equals(action)) {
      // A missing message leaves the title unchanged.
      String message = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
      if (message != null) {
        this.activity.setTrackTitle(message);
      }
    }
  }
}
