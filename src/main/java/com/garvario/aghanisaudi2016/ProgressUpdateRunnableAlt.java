package com.garvario.aghanisaudi2016;

/**
 * Updates the seek bar and time label for Audio69649 each second while playing.
 */
final class ProgressUpdateRunnableAlt implements Runnable {
    final Audio69649 activity;

    ProgressUpdateRunnableAlt(Audio69649 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if ((this.activity.audioService != null)) {
            if (this.activity.progressBar != null) {
                int pos = this.activity.audioService.getPosition();
                // A position of -1 means no position; the label then shows "0:00".
                if (pos != -1) {
                    this.activity.progressBar.setProgress(pos);
                    Audio69649.setTimeLabel(this.activity, Audio69649.formatTime(pos));
                } else {
                    this.activity.progressBar.setProgress(pos);
                    Audio69649.setTimeLabel(this.activity, "0:00");
                }
                // The self-posting stops when playback stops and must be restarted elsewhere.
                if ((this.activity.audioService.isPlaying())) {
                    this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            } else {
                // Without a progress bar the playback UI is refreshed instead.
                Audio69649.refreshPlaybackUi();
            }
        }
    }
}
