/*
 * Pushes the audio service position to Audio69610's seekBar and, through setCurrentTimeFor, to its
 * time label. While playing it posts seekUpdateRunnable again after 1000 ms, so the cycle ends
 * once a run finds playback stopped.
 */
package com.garvario.aghanisaudi2016;

/**
 * Updates the seek bar and time label for Audio69610 each second while playing.
 */
final class ProgressUpdateRunnableAlt implements Runnable {
    final Audio69610 activity;

    ProgressUpdateRunnableAlt(Audio69610 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        // With no service bound nothing is updated and nothing is posted again, so the cycle
        // stops.
        if ((this.activity.audioService != null)) {
            if (this.activity.seekBar != null) {
                int pos = this.activity.audioService.getPosition();
                // -1 still reaches setProgress unchanged, but the label reads 0:00 instead of a
                // formatTime result.
                if (pos != -1) {
                    this.activity.seekBar.setProgress(pos);
                    Audio69610.setCurrentTimeFor(this.activity, Audio69610.formatTime(pos));
                } else {
                    this.activity.seekBar.setProgress(pos);
                    Audio69610.setCurrentTimeFor(this.activity, "0:00");
                }
                if ((this.activity.audioService.isPlaying())) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdateRunnable, 1000L);
                }
            } else {
                Audio69610.playingStateFlag();
            }
        }
    }
}
