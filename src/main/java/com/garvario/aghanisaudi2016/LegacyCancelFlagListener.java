/*
 * Cancelling its dialog clears showingTrackInfo on the Audio69763 activity and changes nothing
 * else.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class LegacyCancelFlagListener implements DialogInterface.OnCancelListener {

  final Audio69763 activity;

  LegacyCancelFlagListener(final Audio69763 activity) {
    this.activity = activity;
  }

  @Override public final void onCancel(final DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }
}
