/*
 * Handles seek bar changes for the Audio69763 activity. A user drag seeks the service only while a
 * playlist plays, but it always updates the current-time label.
 */
package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

final class LegacySeekListener implements SeekBar.OnSeekBarChangeListener {

  final Audio69763 activity;

  LegacySeekListener(final Audio69763 activity) {
    this.activity = activity;
  }

  @Override public final void onProgressChanged(final SeekBar seekBar, final int progress,
      final boolean fromUser) {
    // Programmatic setProgress calls arrive with fromUser false and are ignored, so position
    // updates never turn into seeks.
    if (fromUser && activity.audioService != null) {
      if (activity.isPlayingPlaylist()) {
        activity.audioService.seekTo(progress);
      }

      Audio69763.showCurrentTime(activity, Audio69763.formatTime(progress));
    }
  }

  @Override public final void onStartTrackingTouch(final SeekBar seekBar) {}

  @Override public final void onStopTrackingTouch(final SeekBar seekBar) {}
}
