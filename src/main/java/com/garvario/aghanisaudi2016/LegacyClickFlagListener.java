/*
 * Clicking any button of its dialog clears showingTrackInfo on the Audio69763 activity, whichever
 * button was pressed.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class LegacyClickFlagListener implements DialogInterface.OnClickListener {

  final Audio69763 activity;

  LegacyClickFlagListener(final Audio69763 activity) {
    this.activity = activity;
  }

  @Override public final void onClick(final DialogInterface dialog, final int which) {
    activity.showingTrackInfo = false;
  }
}
