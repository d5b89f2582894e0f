/*
 * Turns AudioService broadcasts into updates of an Audio69575 screen. Each intent is matched by
 * action and mapped onto the activity's package-visible helpers and fields (seekBar, statusText,
 * audioService). Every action is ignored unless activity.isServicePlayingPlaylist() is true, so
 * broadcasts about another playlist leave this screen alone. Audio69575.onStart creates and
 * registers it, and onStop unregisters it.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69575$AudioServiceReceiver extends BroadcastReceiver {
	final Audio69575	activity;

	public Audio69575$AudioServiceReceiver(Audio69575 audio69575) {
		super();
		activity = audio69575;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Evaluated once per broadcast and before the action is looked at, so the service's
		// playlist is compared at delivery time.
		boolean servicePlaying = activity.isServicePlayingPlaylist();
		if (servicePlaying) {
			if ("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.STATE");
				int playerType = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlaybackState constant, and NullPointerException when the STATE extra is
				// missing.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
				// A track is starting. The title comes from the service, the seek bar and the time
				// label return to 0 and 0:00, and the blinking started for Paused is stopped.
				case Preparing: {
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				}
				case Paused: {
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				}
				case Playing: {
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				}
				case Stopped: {
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// The title is cleared unless it currently shows the no_track text, so that
					// placeholder survives a stop.
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}
				default: {
					break;
				}
				}
				// Runs after every state, the default case included, so the list rows redraw with
				// the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to no_track. A non-empty text is blanked
				// while the service is Stopped and the title is not already no_track, which
				// matches the Stopped case above.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if ((activity.audioService != null)
							&& (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null)
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.garvario.aghanisaudi2016.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

}
