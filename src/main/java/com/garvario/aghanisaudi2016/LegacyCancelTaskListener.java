/*
 * Cancelling the dialog interrupts any pending info task, resets the activity's task and info item
 * through its static helpers, and removes dialog 3; without a pending task nothing happens.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class LegacyCancelTaskListener implements DialogInterface.OnCancelListener {

  final Audio69763 activity;

  LegacyCancelTaskListener(final Audio69763 activity) {
    this.activity = activity;
  }

  @Override public final void onCancel(final DialogInterface dialog) {
    if (activity.pendingInfoTask != null) {
      activity.pendingInfoTask.cancel(true);
      Audio69763.clearInfoTask(activity);
      Audio69763.clearInfoItem(activity);
      activity.removeDialog(3);
    }
  }

}
