/*
 * Handles seek-bar changes made by the user (flag true) while a service is present. It seeks the
 * service only while the playlist is active, and always refreshes the elapsed-time label from
 * formatTime. Changes made by code are ignored.
 */
package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

final class ProgressSeekBarListenerAlt
        implements SeekBar.OnSeekBarChangeListener {

    @Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        if (flag && activity.audioService != null) {
            if (activity.isPlaylistActive())
                activity.audioService.seekTo(i);
            Audio69651.setElapsedTime(activity, Audio69651.formatTime(i));
        }
    }

    @Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    ProgressSeekBarListenerAlt(Audio69651 activity) {
        this.activity = activity;
    }

    final Audio69651 activity;
}
