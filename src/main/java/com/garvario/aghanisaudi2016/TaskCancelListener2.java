package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

/**
 * Task that is run when the user cancels the track info progress dialog.
 */
final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio69760 activity;

    TaskCancelListener2(Audio69760 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancel the progress task.
        if (activity.trackInfoTask != null) {
            // cancel(true) may interrupt the task; its helpers are released and the task reference
            // is reset so a new request can start.
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
