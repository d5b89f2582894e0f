/*
 * Moves the seek bar and the elapsed-time text to the service's position. While the service plays,
 * it reposts the owner's positionUpdater after 1000 ms, so updates repeat every second until
 * playback stops.
 */
package com.garvario.aghanisaudi2016;

final class PlaybackProgressUpdater
implements Runnable {
	final Audio69763 audio;
	PlaybackProgressUpdater(Audio69763 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void run() {
		if (this.audio.audioService == null) {
		} else if (this.audio.seekBar != null) {
			int position = this.audio.audioService.getPosition();
			// A position of -1 is still passed to the seek bar, but the time shows "0:00".
			if (position != -1) {
				this.audio.seekBar.setProgress(position);
				Audio69763.showCurrentTime(this.audio, Audio69763.formatTime(position));
			} else {
				this.audio.seekBar.setProgress(position);
				Audio69763.showCurrentTime(this.audio, "0:00");
			}
			if (this.audio.audioService.isPlaying()) {
				this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000L);
			}
		} else {
			Audio69763 owner = this.audio;
			Audio69763.isPositionDebugEnabled();
		}
	}
}
