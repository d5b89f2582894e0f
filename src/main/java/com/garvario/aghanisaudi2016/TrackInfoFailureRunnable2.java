/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info; no track-info field
 * changes.
 */
package com.garvario.aghanisaudi2016;

import android.widget.Toast;

final class TrackInfoFailureRunnable2
        implements Runnable {

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    TrackInfoFailureRunnable2(Audio69610 activity) {
        this.activity = activity;
    }

    final Audio69610 activity;
}
