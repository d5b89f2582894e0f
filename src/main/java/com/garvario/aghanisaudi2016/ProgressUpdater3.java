/*
 * Moves the seek bar and the elapsed-time text to the service's position. While the service plays,
 * it reposts the owner's progressUpdater after 1000 ms, repeating every second.
 */
package com.garvario.aghanisaudi2016;

final class ProgressUpdater3
implements Runnable {
	final Audio69631 owner;
	ProgressUpdater3(Audio69631 anon1) {
		super();
		this.owner = anon1;
	}
	@Override
	public final void run() {
		if (this.owner.audioService == null) {
		} else if (this.owner.seekBar != null) {
			int position = this.owner.audioService.getPosition();
			// A position of -1 is still passed to the seek bar, but the time shows "0:00".
			if (position != -1) {
				this.owner.seekBar.setProgress(position);
				Audio69631.accessSetElapsedText(this.owner, Audio69631.accessFormatTime(position));
			} else {
				this.owner.seekBar.setProgress(position);
				Audio69631.accessSetElapsedText(this.owner, "0:00");
			}
			if (this.owner.audioService.isPlaying()) {
				this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000L);
			}
		} else {
			Audio69631 audio = this.owner;
			Audio69631.isPositionUpdateEnabled();
		}
	}
}
