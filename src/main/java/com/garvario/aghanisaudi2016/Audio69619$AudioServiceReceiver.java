/*
 * Turns the audio service's broadcasts into screen updates, but only while the activity is playing
 * its own playlist; otherwise every broadcast is dropped. A STATE_CHANGED broadcast names a
 * PlaybackState, and each state sets the seek bar, time text, play/pause buttons, blinking and
 * title, after which the list rows are redrawn. POSITION_CHANGED moves the seek bar and current
 * time, while NOW_PLAYING_TEXT_CHANGED and ERROR set the title. It reads and writes the activity's
 * package-private fields directly, and in the Stopped case it looks the seek bar up itself when
 * the activity has not cached it.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio69619$AudioServiceReceiver extends BroadcastReceiver {
	final Audio69619 activity;
	
	public Audio69619$AudioServiceReceiver(Audio69619 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Maps the STATE extra to a PlaybackState; a missing or unknown name yields null, and
	 * onReceive then returns without touching the UI or the list.
	 */
	private static PlaybackState parsePlayerState(String stateValue) {
		if (stateValue == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(stateValue);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist needs a connected service whose playlist is the same one shown here,
		// so broadcasts about another playlist, or ones that arrive before the service connects,
		// change nothing.
		if (activity.isPlayingPlaylist()) {
			if ("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED".
				equals(action)) {
				String stateValue =
					intent.getStringExtra("com.garvario.aghanisaudi2016.extra.STATE");
				int playerType =
					intent.getIntExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);

				PlaybackState playerState = parsePlayerState(stateValue);
				if (playerState == null) {
					return;
				}

				switch (playerState) {
				// Stopped resets to the start: progress 0 and "0:00", the play button shown,
				// blinking stopped with the time left visible, and the title cleared unless it
				// already shows the no-track text.
				case Stopped:
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.
							findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressUpdater != null &&
							activity.currentTimeView != null) {
						activity.progressUpdater.stopBlinking();
						activity.currentTimeView.
							setVisibility(View.VISIBLE);
					}
					if (activity.statusText != null &&
							!activity.statusText.equals(
								activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				// Paused keeps the position and shows the play button; the current time blinks
				// until a later state calls stopBlinking.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressUpdater != null) {
						activity.progressUpdater.startBlinking();
					}
					break;

				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressUpdater != null &&
							activity.currentTimeView != null) {
						activity.progressUpdater.stopBlinking();
						activity.currentTimeView.setVisibility(
							View.VISIBLE);
					}
					break;

				// A track being prepared takes its title from the service and shows the pause
				// button before any position arrives, so progress is reset to 0.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(
							activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressUpdater != null &&
							activity.currentTimeView != null) {
						activity.progressUpdater.stopBlinking();
						activity.currentTimeView.
							setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				default:
					break;
				}

				// Every parsed state, including those the switch ignores, redraws the list rows.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position =
						intent.getIntExtra(
							"com.garvario.aghanisaudi2016.extra.SEEK_POSITION",
							0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				CharSequence charsequence =
					intent.getStringExtra(
						"com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string; non-empty text is
				// blanked when the service is Stopped and the title does not already show the
				// no-track string, which matches the Stopped case above.
				if (charsequence == null || charsequence.length() == 0) {
					charsequence =
						activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getState() ==
							PlaybackState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(
							activity.getString(R.string.no_track))) {
					charsequence = "";
				}

				activity.setTrackTitle(charsequence.toString());
			} else if ("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.garvario.aghanisaudi2016.broadcast.ERROR".equals(action)) {
				String errorMessage =
					intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
