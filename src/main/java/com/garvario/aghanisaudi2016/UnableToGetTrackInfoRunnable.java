/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; no fields or
 * flags change.
 */
package com.garvario.aghanisaudi2016;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {

  final Audio69644 activity;

  UnableToGetTrackInfoRunnable(final Audio69644 activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
