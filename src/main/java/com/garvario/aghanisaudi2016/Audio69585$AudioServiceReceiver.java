/*
 * Turns AudioService broadcasts into updates of the activity's controls, list and title, and drops
 * every broadcast while the service's playlist is not the activity's. STATE_CHANGED sets the
 * buttons, blinking, seek bar and title for the new PlaybackState and then redraws the list;
 * POSITION_CHANGED moves the seek bar and time; NOW_PLAYING_TEXT_CHANGED sets the title; ERROR
 * shows its message as the title. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69585$AudioServiceReceiver
	extends BroadcastReceiver
{
	final Audio69585 activity;

	public Audio69585$AudioServiceReceiver(final Audio69585 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(this.activity.isServicePlayingPlaylist())
		{
			if("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED".equals(action))
			{
				String stateValue = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.STATE");
				intent.getIntExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or does not name a PlaybackState.
				switch(PlaybackState.valueOf(stateValue))
				{
				// Preparing resets the position to 0:00 and shows pause, because the true flag
				// shows pause whenever the service is on this playlist.
				case Preparing:
					if(this.activity.audioService != null)
					{
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					}
					Audio69585.setPlayPauseButtons(this.activity, true);
					Audio69585.stopBlinking(this.activity);
					if(this.activity.seekBar != null)
					{
						this.activity.seekBar.setProgress(0);
					}
					Audio69585.showCurrentTime(this.activity, "0:00");
					break;
				// Stopped blanks the title unless it already reads no_track.
				case Stopped:
					Audio69585.resetSeekBar(this.activity);
					Audio69585.setPlayPauseButtons(this.activity, false);
					Audio69585.stopBlinking(this.activity);
					if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
					{
						this.activity.setTrackTitle("");
					}
					break;
				// refreshSeekBar reloads duration and position and posts the one-second progress
				// updater again.
				case Playing:
					Audio69585.isStateLoggingEnabled();
					this.activity.refreshSeekBar();
					Audio69585.setPlayPauseButtons(this.activity, true);
					Audio69585.stopBlinking(this.activity);
					break;
				case Paused:
					Audio69585.setPlayPauseButtons(this.activity, false);
					Audio69585.startBlinking(this.activity);
					break;
				default:
					break;
				}

				// Rows are redrawn after each state change so the list reflects the new playback
				// state.
				BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED".equals(action))
			{
				// seekBar is null after onStop clears it, and the position is then dropped.
				if(this.activity.seekBar != null)
				{
					int position = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					Audio69585.showCurrentTime(this.activity, Audio69585.formatTime(position));
				}
				else
				{
					Audio69585.isPositionLoggingEnabled();
				}
			}
			else if("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Audio69585.isTextLoggingEnabled();
				String title = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes no_track; non-empty text becomes blank when the
				// service is stopped and the current title is not no_track. Example: text Song
				// while stopped with title Song gives an empty title.
				if(title != null && title.length() != 0)
				{
					if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
					{
						title = "";
					}
				}
				else
				{
					title = this.activity.getString(R.string.no_track);
				}

				this.activity.setTrackTitle(title);
			}
			else if(!"com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED".equals(action)
					&& "com.garvario.aghanisaudi2016.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
				if(errorMessage != null)
				{
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
