/*
 * Reacts only to user drags on Audio69762's seek bar while a service is bound. The service seeks
 * only if the playlist is active, but the time label follows the thumb either way. Touch start and
 * stop do nothing.
 */
package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio69762 activity;

    SeekBarChangeListener(Audio69762 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if ((fromUser) && (this.activity.mAudioService != null)) {
            if (this.activity.isPlaylistActive()) {
                this.activity.mAudioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
