/*
 * Turns the audio service's broadcasts into screen updates on the owning activity: the track
 * title, play and pause buttons, the blinking time, the seek bar and the list rows. Every
 * broadcast is dropped unless the activity's playlist is the one the service holds, so a service
 * playing another list leaves this screen alone. The action string picks one branch: state change,
 * position tick, now-playing text or error. The activity registers this receiver in onStart and
 * unregisters it in onStop, so updates only arrive while the screen is started.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** BroadcastReceiver to handle service events. */
public class Audio69760$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio69760 activity;
    
    public Audio69760$AudioServiceReceiver(Audio69760 activity) { this.activity = activity; }

	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		// Verify that this is the same playlist - if not, ignore the message.
		if (activity.isPlayingPlaylist() == false)
			return;
			
		// These action strings must match the ones the activity adds to its IntentFilter, or the
		// branch is never reached.
		if ("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED".equals(action) == true)
		{
			String playerStateName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.STATE");
			int playerType = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
		    
		    // Enum valueOf throws when the state name is missing or unknown, so the service must
		    // send an exact PlaybackState constant name.
		    PlaybackState state = PlaybackState.valueOf(playerStateName);
		    
		    switch (state)
		    {
		    case Preparing:
		        if (activity.audioService != null)
		        	activity.setTrackTitle(activity.audioService.getNowPlayingText());
		        
		        activity.updatePlayPauseVisibility(true);
		        activity.stopBlinking();

		        if (activity.seekBar != null)
		        	activity.seekBar.setProgress(0);
		        
		        activity.setCurrentTimeText("0:00");
		        break;
		        
		    case Stopped:
		    	activity.resetSeekBar();
		    	activity.updatePlayPauseVisibility(false);
		    	// The blinking is stopped when the player stops, as when it plays.
		    	activity.stopBlinking();
				
				// The title is cleared only when it shows something other than the no-track text,
				// so that message survives a stop.
				if ((activity.statusText != null) &&
						(activity.statusText.equals(activity.getString(R.string.no_track)) == false))
					activity.setTrackTitle("");
		        break;
		    
		    case Playing:
		    	activity.refreshSeekBar();
		    	activity.updatePlayPauseVisibility(true);
		    	activity.stopBlinking();
		    	break;
		        
		    case Paused:
		    	activity.updatePlayPauseVisibility(false);
		    	activity.startBlinking();
		        break;
		        
		    default:
		        break;
		    }

			// Redraws the rows so the list shows the new player state for the current track.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		else if ("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED".equals(action) == true)
		{
			// No seek bar exists after onStop clears it, and then the tick is ignored.
			if (activity.seekBar != null)
			{
				int position = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.SEEK_POSITION", 0);
				 
				activity.seekBar.setProgress(position);
		        activity.setCurrentTimeText(TimeFormatter.format(position));
			}
		}
		else if ("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) == true)
		{
			String text = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT");
			
			// A missing or empty text falls back to the no-track string, which the activity later
			// checks against.
			if ((text == null) || (text.length() == 0))
				text = activity.getString(R.string.no_track);
			// Don't overwrite message when player is stopped.
	        else if (activity.audioService != null)
	        {
	            // While stopped, a real track name is blanked unless the title already shows the
	            // no-track text.
	            if (activity.audioService.getState() == PlaybackState.Stopped)
	            {
					if ((activity.statusText != null) &&
							(activity.statusText.equals(activity.getString(R.string.no_track)) == false))
						text = "";
	            }
	        }
			
			activity.setTrackTitle(text);
		}
		else if ("com.garvario.aghanisaudi2016.broadcast.ERROR".equals(action) == true)
		{
			String errorMessage = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
			
			// A broadcast without a message leaves the title as it was.
			if (errorMessage != null)
				activity.setTrackTitle(errorMessage);
		}
	}
}
