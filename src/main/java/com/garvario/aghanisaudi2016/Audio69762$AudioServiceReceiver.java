/*
 * Turns audio service broadcasts into updates of the player activity's controls: the play and
 * pause buttons, the seek bar, the elapsed time and the track title. Every broadcast is ignored
 * unless isPlaylistActive reports that the service holds this activity's playlist. A state change
 * picks a UI reaction per playback state and then redraws the list rows. Position, now-playing
 * text and error broadcasts each update one control.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69762$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio69762 activity;

	public Audio69762$AudioServiceReceiver(Audio69762 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
				
		String action = intent.getAction();
		
		// Broadcasts about another screen's playlist leave this one untouched.
		if (activity.isPlaylistActive()) {
			
			if ("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED".equals(action)) {
				
				// set the play/pause button accordingly, and the track title and time
				
				String stateName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.STATE");
				// Throws if the state extra is missing or is not a PlaybackState name.
				PlaybackState state = PlaybackState.valueOf(stateName);

				intent.getIntExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
				
 				switch (state) {
				// updateSeekBar reads the duration and position from the service and schedules the
				// next refresh while the service is playing.
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
				// The duration is not known yet, so the bar and elapsed time restart from zero.
				case Preparing:
					// set initial track title
					if (activity.mAudioService != null) activity.setTrackTitle(activity.mAudioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					if (activity.mSeekBar != null) activity.mSeekBar.setProgress(0);
    				activity.setCurrentTime("0:00");
 					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.blinkCurrentTime();
					break;
 				case Stopped:
 					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
    				// A "no track" message already on screen is kept; any other title is cleared.
    				if (activity.mStatusText != null && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
    					activity.setTrackTitle("");
    				}
 					break;
				default:
					break;
				}
 				
	    		// The rows redraw so their indicators follow the new state.
	    		BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
	    		if (listAdapter != null) listAdapter.notifyDataSetChanged();
				
			} else if ("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED".equals(action)) {			
				if (activity.mSeekBar != null) {
					// set the seek bar progress and the current track position
					int position = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.SEEK_POSITION", 0);
					activity.mSeekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}			
			} else if ("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// if the now playing string is null or blank, we'll show that there's no track playing,
				// otherwise, we'll show what is playing
				String text = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT");
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.mAudioService != null && activity.mAudioService.getState() == PlaybackState.Stopped) {
					if (activity.mStatusText != null && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				} 
				activity.setTrackTitle(text);
			} else if ("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED".equals(action)) {				
				// no action needed
			} else if ("com.garvario.aghanisaudi2016.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it was.
				if (errorMessage != null) activity.setTrackTitle(errorMessage);
			} 
			
		}
	}

}
