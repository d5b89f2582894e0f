/*
 * Copies the playback position into the seek bar and the current-time text. While playback
 * continues, it posts the activity's progressUpdater on the seek bar to run again one second
 * later, and the loop ends once playback stops. A position of -1 still goes to the seek bar, but
 * the text shows 0:00.
 */
package com.garvario.aghanisaudi2016;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio69585 audio;

    ProgressUpdateRunnable2(final Audio69585 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                final int position = this.audio.audioService.getPosition();
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    Audio69585.showCurrentTime(this.audio, Audio69585.formatTime(position));
                }
                else {
                    this.audio.seekBar.setProgress(position);
                    Audio69585.showCurrentTime(this.audio, "0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
                }
            }
            else {
                Audio69585.isStateLoggingEnabled();
            }
        }
    }
}
