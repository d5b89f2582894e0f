package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when dialog 3 is cancelled.
 */
final class CancelTaskCancelListener
        implements DialogInterface.OnCancelListener {

    public final void onCancel(DialogInterface dialoginterface) {
        // With no task running there is nothing to end, so the dialog is left as it is.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio69649.clearTrackInfoTask(activity);
            Audio69649.endTrackInfoRequest(activity);
            activity.removeDialog(3);
        }
    }

    CancelTaskCancelListener(Audio69649 activity) {
        this.activity = activity;
    }

    final Audio69649 activity;
}
