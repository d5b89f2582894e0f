/*
 * When the dialog is cancelled, calls cancel(true) on the activity's infoTask, clears the task,
 * ends the track-info request and removes dialog 3. If no task is set, it does nothing.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class CancelTaskCancelListenerAlt
        implements DialogInterface.OnCancelListener {

    public final void onCancel(DialogInterface dialoginterface) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio69651.clearTrackInfoTask(activity);
            Audio69651.endTrackInfoRequest(activity);
            activity.removeDialog(3);
        }
    }

    CancelTaskCancelListenerAlt(Audio69651 activity) {
        this.activity = activity;
    }

    final Audio69651 activity;
}
