package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog interrupts the running track-info task.
 */
final class LegacyCancelTaskListener implements DialogInterface.OnCancelListener {

  final Audio69641 activity;

  LegacyCancelTaskListener(final Audio69641 activity) {
    this.activity = activity;
  }

  @Override public final void onCancel(final DialogInterface dialog) {
    // With no task running, cancel does nothing here.
    if (activity.trackInfoTask != null) {
      // true allows the task's thread to be interrupted.
      activity.trackInfoTask.cancel(true);
      activity.scrollPlaylist();
      activity.hideProgressDialog();
      activity.removeDialog(3);
    }
  }

}
