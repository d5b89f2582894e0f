/*
 * A click on any button of its dialog, whatever which is, clears the activity's showingTrackInfo
 * flag.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {

  final Audio69644 activity;

  ClickFlagListener(final Audio69644 activity) {
    this.activity = activity;
  }

  @Override public final void onClick(final DialogInterface dialog, final int which) {
    activity.showingTrackInfo = false;
  }
}
