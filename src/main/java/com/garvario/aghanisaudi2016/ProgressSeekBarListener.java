/*
 * Handles seek-bar changes made by the user (flag true) while a service is present. It seeks the
 * service to the new position only while the playlist is active, and updates the elapsed-time
 * label from the formatted value in either case.
 */
package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

final class ProgressSeekBarListener
        implements SeekBar.OnSeekBarChangeListener {

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        if (flag && activity.audioService != null) {
            if (activity.isPlaylistActive())
                activity.audioService.seekTo(i);
            Audio69649.setElapsedTime(activity, Audio69649.formatTime(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    ProgressSeekBarListener(Audio69649 activity) {
        this.activity = activity;
    }

    final Audio69649 activity;
}
