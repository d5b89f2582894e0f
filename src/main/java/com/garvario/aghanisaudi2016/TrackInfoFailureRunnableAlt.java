/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info, leaving every track-info
 * field as it was.
 */
package com.garvario.aghanisaudi2016;

import android.widget.Toast;

final class TrackInfoFailureRunnableAlt
        implements Runnable {

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    TrackInfoFailureRunnableAlt(Audio69651 activity) {
        this.activity = activity;
    }

    final Audio69651 activity;
}
