package com.garvario.aghanisaudi2016;

import android.widget.Toast;

/**
 * Task that displays a toast indicating that we were unable to retrieve
 * the track info for the selected item.
 */
final class TrackInfoFailureRunnable3 implements Runnable {
    final Audio69760 activity;

    TrackInfoFailureRunnable3(Audio69760 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Remove the progress dialog.
        activity.removeDialog(3);

        // Notify the user.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
