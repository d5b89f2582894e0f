/*
 * Cancelling the dialog this listener is attached to clears the activity's showingTrackInfo flag
 * and changes nothing else.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {

  final Audio69644 activity;

  CancelFlagListener(final Audio69644 activity) {
    this.activity = activity;
  }

  @Override public final void onCancel(final DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }
}
