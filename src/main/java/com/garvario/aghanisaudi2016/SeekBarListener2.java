/*
 * Turns user drags of the seek bar into seeks on the playback service; nothing happens while the
 * service is null. fromUser filters out progress set by code. A seek is made only when this
 * activity's playlist is the one playing, but the time label follows the drag either way.
 */
package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio69577 audio;

    SeekBarListener2(final Audio69577 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingThisPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(Audio69577.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
