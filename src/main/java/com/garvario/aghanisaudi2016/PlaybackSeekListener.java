/*
 * Turns the user's seek bar drags into playback seeks and an updated time label. Changes made by
 * code, or made while no audio service handle is held, are ignored.
 */
package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

/**
 * Callback that is invoked when the user interacts with the seek bar.
 */
final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio69760 activity;

    PlaybackSeekListener(Audio69760 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The time label follows the drag even when another playlist is playing, but the
            // service seeks only for this activity's own playlist.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing.
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing.
    }
}
