/*
 * Turns playback broadcasts into direct updates of the activity's package-private fields and
 * views: seekBar, timeCurrent, progressTicker, statusText and the list adapter. Every action is
 * dropped unless isPlayingPlaylist reports that the service holds the activity's own playlist.
 * STATE_CHANGED picks a branch from the PlaybackState name and then redraws the list.
 * POSITION_CHANGED moves the seek bar and current time, and NOW_PLAYING_TEXT_CHANGED and ERROR
 * replace the title through setTrackTitle. The activity registers one instance in onStart and
 * unregisters it in onStop, so updates arrive only while it is started.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Listens for broadcasts from the AudioService and updates the playback
 * controls and the status text of the activity.
 */
public class Audio69644$AudioServiceReceiver extends BroadcastReceiver {
	final Audio69644 activity;

	public Audio69644$AudioServiceReceiver(Audio69644 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// The gate is checked first, so a broadcast about a different playlist never touches this
		// screen, not even a Stopped state.
		if (activity.isPlayingPlaylist()) {
			if ("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent
						.getStringExtra("com.garvario.aghanisaudi2016.extra.STATE");
				intent.getIntExtra(
						"com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or is not a PlaybackState
				// name; the default branch only covers constants not listed here.
				switch (PlaybackState.valueOf(state)) {
				case Playing:
					activity.updateControls();
					activity.updatePlayPauseButtons(true);
					// While paused the ticker blinks the current time, so entering Playing stops
					// the blink and forces the time visible in case the blink left it hidden.
					if (activity.progressTicker != null
							&& activity.timeCurrent != null) {
						activity.progressTicker.stopBlinking();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.startBlinking();
					}
					break;
				case Stopped:
					// onStop clears the cached seek bar, so a Stopped broadcast that arrives
					// before updateControls runs again looks the view up here before resetting it
					// to 0.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null
							&& activity.timeCurrent != null) {
						activity.progressTicker.stopBlinking();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					// The title is blanked unless it currently shows the no-track text, which is
					// left in place.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					// Preparing already shows the pause button and a zeroed position, so the
					// screen reads as playing while the track loads; the title comes from the
					// service's now-playing text.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null
							&& activity.timeCurrent != null) {
						activity.progressTicker.stopBlinking();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change, whichever branch ran.
				final BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED".equals(action)) {
				// The raw position drives both the bar progress and the formatted current time;
				// nothing happens until updateControls has found the seek bar.
				if (activity.seekBar != null) {
					final int position = intent.getIntExtra(
							"com.garvario.aghanisaudi2016.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
			} else if ("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					// While the service is stopped, a non-empty text is blanked unless the title
					// currently shows the no-track string, mirroring the Stopped branch above.
					if (activity.audioService != null
							&& activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.garvario.aghanisaudi2016.broadcast.ERROR".equals(action)) {
				final String message = intent
						.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
				// A null message leaves the current title as it is.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
