/*
 * On dialog cancel, any running info task is cancelled with interruption, the task and pending
 * item are cleared, and dialog 3 is removed; with no task it does nothing.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {

  final Audio69644 activity;

  CancelTaskListener2(final Audio69644 activity) {
    this.activity = activity;
  }

  @Override public final void onCancel(final DialogInterface dialog) {
    if (activity.infoTask != null) {
      activity.infoTask.cancel(true);
      activity.clearInfoTask();
      activity.clearPendingItem();
      activity.removeDialog(3);
    }
  }

}
