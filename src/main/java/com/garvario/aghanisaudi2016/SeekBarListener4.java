/*
 * Reacts only to user drags while the audio service is set. It seeks playback only when
 * isServicePlayingPlaylist returns true, but it always updates the elapsed-time text. Start and
 * stop touch events are ignored.
 */
package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

final class SeekBarListener4
implements SeekBar.OnSeekBarChangeListener {
	final Audio69585 audio;
	SeekBarListener4(Audio69585 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if ((fromUser) && (this.audio.audioService != null)) {
			if (this.audio.isServicePlayingPlaylist()) {
				this.audio.audioService.seekTo(progress);
			}
			Audio69585.showCurrentTime(this.audio, Audio69585.formatTime(progress));
		}
	}
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
