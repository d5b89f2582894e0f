/*
 * Turns audio service broadcasts into screen updates on the owning Audio69610. State changes set
 * the play/pause buttons, the blinking time label, the seek bar and the title. Position changes
 * move the seek bar, now-playing text sets the title, and errors show their message. Every
 * broadcast is dropped while the activity is not showing the service's playlist, and all work goes
 * through the activity's package fields and static helpers.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69610$AudioServiceReceiver extends BroadcastReceiver {

	final Audio69610 activity;

	public Audio69610$AudioServiceReceiver(Audio69610 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Also false when the service or the playlist is null, so every branch below runs only
		// with both present.
		if (!this.activity.isPlayingCurrentPlaylist()) return;
		if ("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED".equals(action)) {
			final String stateText = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.STATE");
			intent.getIntExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
			if (stateText == null) {
				return;
			}
			// A state string that names no PlaybackState constant is ignored instead of letting
			// valueOf's exception escape.
			final PlaybackState state;
			try {
				state = PlaybackState.valueOf(stateText);
			} catch (IllegalArgumentException e) {
				return;
			}
			switch (state) {
			case Preparing: {
				if (this.activity.audioService != null) {
					this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
				}
				Audio69610.updatePlayPauseButtonsFor(this.activity, true);
				Audio69610.stopBlinking(this.activity);

				if (this.activity.seekBar != null) {
					this.activity.seekBar.setProgress(0);
				}
				Audio69610.setCurrentTimeFor(this.activity, "0:00");
				break;
			}
			case Stopped: {
				Audio69610.resetSeekBar(this.activity);
				Audio69610.updatePlayPauseButtonsFor(this.activity, false);
				Audio69610.stopBlinking(this.activity);

				// Clears the title unless it already shows the no_track string, which stays
				// visible after a stop.
				if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
					this.activity.setTrackTitle("");
				}
				break;
			}
			case Playing: {
				final Audio69610 activity = this.activity;
				Audio69610.playingStateFlag();
				// updatePlayerControls reloads duration, position and title, and reschedules the
				// one-second seek update while playing.
				this.activity.updatePlayerControls();
				Audio69610.updatePlayPauseButtonsFor(this.activity, true);
				Audio69610.stopBlinking(this.activity);
				break;
			}
			case Paused: {
				Audio69610.updatePlayPauseButtonsFor(this.activity, false);
				Audio69610.startBlinking(this.activity);
				break;
			}
			default: {
				break;
			}
			}
			// Rows are redrawn after every parsed state so the per-row indicators follow the
			// service.
			final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED".equals(action)) {
			// seekBar is null after onStop until updatePlayerControls finds it again; in that case
			// the position update is skipped.
			if (this.activity.seekBar != null) {
				final int seekPosition = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.SEEK_POSITION", 0);
				this.activity.seekBar.setProgress(seekPosition);
				Audio69610.setCurrentTimeFor(this.activity, Audio69610.formatTime(seekPosition));
			} else {
				final Audio69610 activity = this.activity;
				Audio69610.positionFlag();
			}
		} else if ("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			final Audio69610 activity = this.activity;
			Audio69610.nowPlayingFlag();
			final String text = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT");
			String statusText;
			// Non-empty text is shown, but blanked when the service is Stopped and the title is
			// not no_track; empty or missing text shows no_track.
			if ((text != null) && (text.length() != 0)) {
				statusText = text;
				if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped)
						&& (this.activity.statusText != null)
						&& (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
					statusText = "";
				}
			} else {
				statusText = this.activity.getString(R.string.no_track);
			}
			this.activity.setTrackTitle(statusText);
		} else if (!"com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED".equals(action)
				&& "com.garvario.aghanisaudi2016.broadcast.ERROR".equals(action)) {
			final String message = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
			if (message != null) {
				this.activity.setTrackTitle(message);
			}
		}
	}
}
