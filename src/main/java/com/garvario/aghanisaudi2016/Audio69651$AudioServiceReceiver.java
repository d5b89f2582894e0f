/*
 * Turns playback broadcasts from the audio service into updates of the owning screen's controls:
 * the play and pause buttons, the seek bar, the elapsed time, the blinking of that time, and the
 * track title. Every broadcast is dropped unless the screen's playlist is the one the service
 * holds, so a screen showing another playlist keeps its own controls. State changes also refresh
 * the list adapter so that rows can redraw their play markers. Position, now-playing text and
 * error broadcasts touch only the seek bar, the time label and the title.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio69651$AudioServiceReceiver extends BroadcastReceiver {
    final Audio69651 activity;
    
    public Audio69651$AudioServiceReceiver(Audio69651 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!this.activity.isPlaylistActive()) {
            return;
        }
        else {
            if("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.STATE");
                // The player type extra is read, but its value is not kept; the switch below
                // depends only on the state name.
                intent.getIntExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
                // A missing state extra makes valueOf throw NullPointerException, and a name that
                // is not a PlaybackState constant throws IllegalArgumentException.
                switch(PlaybackState.valueOf(state)) {
                    // While a track prepares, the pause button shows, and the seek bar and elapsed
                    // time are reset to zero so the previous track's position does not linger.
                    case Preparing: {
                        if(this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayButtons(true);
                        // setVisibility(0) makes the time view VISIBLE again once blinking stops,
                        // whatever state the last blink left it in.
                        if((this.activity.controlsHelper != null) && (this.activity.timeCurrentView != null)) {
                            this.activity.controlsHelper.stopBlinking();
                            this.activity.timeCurrentView.setVisibility(0);
                        }

                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        // The screen's onStop nulls seekBar, so it is looked up again before being
                        // reset.
                        if(this.activity.seekBar == null) {
                            this.activity.seekBar = ((SeekBar)this.activity.findViewById(R.id.seekbar));
                        }

                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayButtons(false);
                        if((this.activity.controlsHelper != null) && (this.activity.timeCurrentView != null)) {
                            this.activity.controlsHelper.stopBlinking();
                            this.activity.timeCurrentView.setVisibility(0);
                        }

                        // The title is blanked only when it shows something other than the
                        // no-track text, so that placeholder survives a stop.
                        if((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                            this.activity.setTrackTitle("");
                        }

                        break;
                    }
                    case Playing: {
                        // updateSeekBar reloads the maximum, position and total time from the
                        // service and, while playing, posts the progress updater.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayButtons(true);
                        if((this.activity.controlsHelper != null) && (this.activity.timeCurrentView != null)) {
                            this.activity.controlsHelper.stopBlinking();
                            this.activity.timeCurrentView.setVisibility(0);
                        }

                        break;
                    }
                    // Paused shows the play button (false) and starts the blink that marks the
                    // paused time.
                    case Paused: {
                        this.activity.updatePlayButtons(false);
                        if(this.activity.controlsHelper != null) {
                            this.activity.controlsHelper.startBlinking();
                        }

                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Done after every state change, including unmatched ones, so each row can redraw
                // its state marker.
                BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED".equals(action)) {
                if(this.activity.seekBar != null) {
                    // The position goes to both the seek bar and the formatted time label; with no
                    // seek bar, the time label is left unchanged as well.
                    int position = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to the no-track string. Otherwise, if the
                // service is stopped and the title already shows something else, the title is
                // blanked, matching the Stopped case above.
                if((text == null) || (text.length() == 0)) {
                    text = this.activity.getString(R.string.no_track);
                }
                else if((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) && ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))) {
                    text = "";
                }

                this.activity.setTrackTitle(text);
            }
            else if("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if("com.garvario.aghanisaudi2016.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
                // A missing error message leaves the title as it was.
                if(errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }

        return;
    }
}
