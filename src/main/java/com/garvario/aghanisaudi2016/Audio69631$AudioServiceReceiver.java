/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls. The
 * activity registers it in onStart for the state, position, now-playing text, track and error
 * actions and unregisters it in onStop. Each handler reads its extras and then calls the
 * activity's package-visible fields or its static access helpers to change the title, seek bar,
 * elapsed time, play/pause buttons and blinking. Nothing is handled unless the service is playing
 * the activity's own playlist. After a state change the list adapter is told to redraw so the rows
 * follow the new state.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69631$AudioServiceReceiver extends BroadcastReceiver 
{
	/**
	 * Activity whose views are updated; it is fixed at construction and is also the object that
	 * registered this receiver.
	 */
	final Audio69631 audio;


	public Audio69631$AudioServiceReceiver(Audio69631 activity)
	{
		audio = activity;
	}



	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// The service broadcasts for whatever playlist it holds, so every action is ignored unless
		// the service's playlist is the same one the activity shows.
		if (audio.isTrackPlaying())
		{
			if ("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.STATE");
				int playerType = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlaybackState.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state)
				{
					// A new track is loading: the title becomes the service's now-playing text,
					// the pause button is shown, and the seek bar and elapsed time go back to 0
					// and "0:00".
					case Preparing :
						if (audio.audioService != null)
						{
							audio.setTitleText(audio.audioService.getNowPlayingText());
						}
						Audio69631.accessUpdatePlayPauseButtons(audio, true);
						Audio69631.stopBlinking(audio);
						if (audio.seekBar != null)
						{
							audio.seekBar.setProgress(0);
						}
						Audio69631.accessSetElapsedText(audio, "0:00");
						break;

					// updateControls reads duration and position from the service again and
					// schedules the periodic progress update while audio plays.
					case Playing :
						Audio69631.isPlayingUpdateEnabled();
						audio.updateControls();
						Audio69631.accessUpdatePlayPauseButtons(audio, true);
						Audio69631.stopBlinking(audio);
						break;

					// When playback is paused, the play button is shown and the elapsed time
					// starts blinking until playback resumes or stops.
					case Paused :
						Audio69631.accessUpdatePlayPauseButtons(audio, false);
						Audio69631.startBlinking(audio);
						break;

					case Stopped :
						Audio69631.resetProgress(audio);
						Audio69631.accessUpdatePlayPauseButtons(audio, false);
						Audio69631.stopBlinking(audio);
						// On stop, the title is blanked, but not when it already shows the
						// no-track string, so that message stays visible.
						if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
						{
							audio.setTitleText("");
						}
						break;

					default :
						break;
				}

				// The rows are redrawn so the current-track marking follows the new playback
				// state.
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED".equals(action))
			{
				if (audio.seekBar != null)
				{
					// The position extra becomes both the seek bar progress and the formatted
					// elapsed time; it falls back to 0 when the extra is absent.
					int pos = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(pos);
					Audio69631.accessSetElapsedText(audio, Audio69631.accessFormatTime(pos));
				}
				else
				{
					Audio69631.isPositionUpdateEnabled();
				}
			}
			else if ("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Audio69631.isNowPlayingUpdateEnabled();
				String text = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track string. When the service is stopped,
				// a non-empty text is blanked, unless the title already reads no-track.
				if (text == null || text.length() == 0)
				{
					text = audio.getString(R.string.no_track);
				}
				else if (audio.audioService != null && audio.audioService.getState() == PlaybackState.Stopped)
				{
					if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
					{
						text = "";
					}
				}

				audio.setTitleText(text);
			}
			else if ("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED".equals(action))
			{
				// Track changes need no update here.
			}
			else if ("com.garvario.aghanisaudi2016.broadcast.ERROR".equals(action))
			{
				// The error message replaces the track title; a broadcast without a message leaves
				// the title as it is.
				String errorMessage = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					audio.setTitleText(errorMessage);
				}
			}
		}
	}
	
	
}
