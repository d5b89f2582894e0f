/*
 * Copies the audio service's playback position into the seek bar and position text. It then
 * reposts the activity's progressUpdater on the seek bar after 1000 ms while the service is
 * playing, so the updates stop once playback halts.
 */
package com.garvario.aghanisaudi2016;

/**
 * A periodic task that updates the seek bar and current position view, and
 * reschedules itself while the service is playing.
 */
final class ProgressUpdateRunnable5 implements Runnable {
    final Audio69652 activity;

    ProgressUpdateRunnable5(Audio69652 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setPositionText(Audio69652.formatTime(pos));
                } else {
                    // A position of -1 still goes to the seek bar as is, but the text shows 0:00
                    // rather than a formatted negative time.
                    activity.seekBar.setProgress(pos);
                    activity.setPositionText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            } else {
                // With no seek bar, only the pause button is refreshed and nothing is reposted.
                Audio69652.updatePauseButton();
            }
        }
    }
}
