package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

/**
 * Seeks only on user drags, so programmatic progress updates never seek.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio69647 activity;

    SeekBarChangeListener(Audio69647 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if ((fromUser) && (this.activity.audioService != null)) {
            // The label follows the drag even when playback is not available and no seek happens.
            if (this.activity.isPlaybackAvailable()) {
                this.activity.audioService.seekTo(progress);
            }
            Audio69647.setTimeLabel(this.activity, Audio69647.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
