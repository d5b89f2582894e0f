/*
 * Copies the service position into the seek bar and current-time label. While the service is
 * playing it reposts activity.progressUpdater after one second, so the refresh loop ends by itself
 * once playback stops. Without a service it does nothing.
 */
package com.garvario.aghanisaudi2016;

final class ProgressUpdater4 implements Runnable {

  final Audio69644 activity;

  ProgressUpdater4(final Audio69644 activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    if (activity.audioService != null) {
      if (activity.seekBar != null) {
        final int position = activity.audioService.getPosition();

        // -1 means no position: the bar still receives -1 and the label shows 0:00.
        if (position != -1) {
          activity.seekBar.setProgress(position);
          activity.setTimeCurrent(TimeFormatter.format(position));
        }
        else {
          activity.seekBar.setProgress(position);
          activity.setTimeCurrent("0:00");
        }

        // Keep refreshing once a second while playing
        if (activity.audioService.isPlaying()) {
          activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
        }
      }
      else {
        Audio69644.positionLoggingEnabled();
      }
    }
  }

}
