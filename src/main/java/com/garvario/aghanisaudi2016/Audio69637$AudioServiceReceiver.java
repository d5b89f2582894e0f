/*
 * Applies the audio service's broadcasts to the activity's player controls. It acts only while the
 * activity's playlist is the one the service is playing, so broadcasts for another list change
 * nothing on screen. STATE_CHANGED sets the play/pause buttons, the blink state of the time label,
 * the seek bar and the title, then redraws the list rows. POSITION_CHANGED moves the seek bar and
 * the time text, NOW_PLAYING_TEXT_CHANGED and ERROR set the title, and TRACK_CHANGED is accepted
 * but ignored. The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69637$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio69637 activity;

    public Audio69637$AudioServiceReceiver(Audio69637 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Gate for every action: isPlayingPlaylist needs a bound service and a local playlist that
        // isSamePlaylist matches with the service's list.
        if (activity.isPlayingPlaylist())
        {
            if ("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.STATE");
                int playerType = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException when the name is not a PlaybackState constant.
                switch (PlaybackState.valueOf(stateName))
                {
                    // A new track is starting: show its text, show the pause button, stop the
                    // blink and put both seek bar and time back at zero before any position
                    // broadcast arrives.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio69637.setPlayPauseButtons(activity, true);
                        Audio69637.stopBlinking(activity);
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        Audio69637.showCurrentTime(activity, "0:00");
                        break;

                    // updateSeekBar reads duration and position from the service and, while it is
                    // playing, posts the one-second position runnable.
                    case Playing:
                        Audio69637.playbackLoggingEnabled();
                        activity.updateSeekBar();
                        Audio69637.setPlayPauseButtons(activity, true);
                        Audio69637.stopBlinking(activity);
                        break;

                    // Paused is the only state that starts the blink on the time label; every
                    // other handled state stops it.
                    case Paused:
                        Audio69637.setPlayPauseButtons(activity, false);
                        Audio69637.startBlinking(activity);
                        break;

                    case Stopped:
                        Audio69637.resetSeekBar(activity);
                        Audio69637.setPlayPauseButtons(activity, false);
                        Audio69637.stopBlinking(activity);
                        // A title that already shows the no_track placeholder is left in place;
                        // any other text is blanked when playback stops.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                // Rows are redrawn after each state change because the adapter can render the
                // current track's state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // The extra defaults to 0, so a broadcast without it shows the start of the
                    // track. It drives both the seek bar and the formatted time, so the two stay
                    // in step.
                    int currentPosition = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(currentPosition);
                    Audio69637.showCurrentTime(activity, Audio69637.formatTime(currentPosition));
                }
                else
                {
                    Audio69637.positionLoggingEnabled();
                }
            }
            else if ("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Audio69637.nowPlayingLoggingEnabled();
                String announcementText = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track placeholder. Example: the service
                // is Stopped, the screen shows a real title and a new non-empty text arrives; the
                // title is cleared to "" instead of showing that text.
                if ((announcementText == null) || (announcementText.length() == 0))
                {
                    announcementText = activity.getString(R.string.no_track);
                }
                else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null)
                    && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    announcementText = "";
                }
                activity.setTrackTitle(announcementText);
            }
            else if ("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED".equals(action))
            {
                // ignored
            }
            else if ("com.garvario.aghanisaudi2016.broadcast.ERROR".equals(action))
            {
                // Only a non-null error message replaces the title; otherwise the current title
                // stays.
                String message = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
