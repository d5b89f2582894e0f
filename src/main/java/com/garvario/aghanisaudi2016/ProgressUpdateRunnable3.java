package com.garvario.aghanisaudi2016;

/**
 * Updates the seek bar and time label, and reposts itself each second while audio plays.
 */
final class ProgressUpdateRunnable3 implements Runnable {
    final Audio69647 activity;

    ProgressUpdateRunnable3(Audio69647 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if ((this.activity.audioService != null)) {
            if (this.activity.progressBar != null) {
                int pos = this.activity.audioService.getPosition();
                // A position of -1 means no position; the label then reads "0:00".
                if (pos != -1) {
                    this.activity.progressBar.setProgress(pos);
                    Audio69647.setTimeLabel(this.activity, Audio69647.formatTime(pos));
                } else {
                    this.activity.progressBar.setProgress(pos);
                    Audio69647.setTimeLabel(this.activity, "0:00");
                }
                // Once playback stops the chain ends; something else must post it again.
                if ((this.activity.audioService.isPlaying())) {
                    this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            } else {
                // Without a progress bar the whole playback UI is refreshed instead.
                Audio69647.refreshPlaybackUi();
            }
        }
    }
}
