/*
 * Removes dialog 3 from Audio69762 and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.garvario.aghanisaudi2016;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable2 implements Runnable {
    final Audio69762 activity;

    UnableToGetTrackInfoRunnable2(Audio69762 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
