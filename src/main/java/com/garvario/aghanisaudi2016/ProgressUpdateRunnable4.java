/*
 * Copies the service's playback position into the seek bar and the elapsed-time label, then posts
 * activity.progressUpdater again while playback goes on. With no service it does nothing.
 */
package com.garvario.aghanisaudi2016;

final class ProgressUpdateRunnable4
        implements Runnable {

    public final void run() {
        // The else below belongs to the seek-bar check: a service with no seek bar leads to
        // updatePlayerState instead.
        if (activity.audioService != null)
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label reads 0:00
                // instead of a formatted time.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    Audio69651.setElapsedTime(activity, Audio69651.formatTime(i));
                } else {
                    activity.seekBar.setProgress(i);
                    Audio69651.setElapsedTime(activity, "0:00");
                }
                // keep updating once a second while playing
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else {
                Audio69651 audio69651 = activity;
                Audio69651.updatePlayerState();
            }
    }

    ProgressUpdateRunnable4(Audio69651 activity) {
        this.activity = activity;
    }

    final Audio69651 activity;
}
