/*
 * Copies the service position to Audio69762's mSeekBar and time text. While the service is playing
 * it posts mSeekRunnable on the seek bar again after 1000 ms, so the updates end on the first run
 * that finds playback stopped.
 */
package com.garvario.aghanisaudi2016;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio69762 activity;

    ProgressUpdateRunnable3(Audio69762 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if ((this.activity.mAudioService != null)) {
            if (this.activity.mSeekBar != null) {
                int pos = this.activity.mAudioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows 0:00
                // instead of a formatted value.
                if (pos != -1) {
                    this.activity.mSeekBar.setProgress(pos);
                    this.activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    this.activity.mSeekBar.setProgress(pos);
                    this.activity.setCurrentTime("0:00");
                }
                if ((this.activity.mAudioService.isPlaying())) {
                    this.activity.mSeekBar.postDelayed(this.activity.mSeekRunnable, 1000L);
                }
            } else {
                // Without a progress bar nothing is updated and nothing is reposted.
            }
        }
    }
}
