/*
 * Copies the audio service's playback position into the seek bar and time label. It then reposts
 * the activity's progressUpdater on the seek bar after 1000 ms while the service is playing, so
 * the updates stop once playback halts.
 */
package com.garvario.aghanisaudi2016;

/**
 * A periodic task that updates the seek bar and current position view, and
 * reschedules itself while the service is playing.
 */
final class ProgressUpdateRunnable22 implements Runnable {
    final Audio69760 activity;

    ProgressUpdateRunnable22(Audio69760 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    // A position of -1 still goes to the seek bar as is, but the label shows 0:00
                    // rather than a formatted negative time.
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            } else {
                // With no seek bar, only the pause button is refreshed and nothing is reposted.
                Audio69760.updatePauseButton();
            }
        }
    }
}
