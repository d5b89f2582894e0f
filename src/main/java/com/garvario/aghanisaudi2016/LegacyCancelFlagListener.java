package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

/**
 * Clears the visibility flag when the info dialog is cancelled, for example with Back.
 */
final class LegacyCancelFlagListener implements DialogInterface.OnCancelListener {

  final Audio69641 activity;

  LegacyCancelFlagListener(final Audio69641 activity) {
    this.activity = activity;
  }

  @Override public final void onCancel(final DialogInterface dialog) {
    activity.infoDialogVisible = false;
  }
}
