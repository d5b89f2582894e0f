/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; no info fields or
 * flags change.
 */
package com.garvario.aghanisaudi2016;

import android.widget.Toast;

final class LegacyUnableToGetTrackInfoRunnable implements Runnable {

  final Audio69763 activity;

  LegacyUnableToGetTrackInfoRunnable(final Audio69763 activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
