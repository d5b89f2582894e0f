/*
 * When the dialog is cancelled, calls cancel(true) on the activity's trackInfoLoader, clears the
 * loader and its item, and removes dialog 3. If no loader is set, it does nothing.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class CancelTaskCancelListener
        implements DialogInterface.OnCancelListener {

    public final void onCancel(DialogInterface dialoginterface) {
        if (activity.trackInfoLoader != null) {
            activity.trackInfoLoader.cancel(true);
            Audio69610.clearTrackInfoItem(activity);
            Audio69610.clearTrackInfoLoader(activity);
            activity.removeDialog(3);
        }
    }

    CancelTaskCancelListener(Audio69610 activity) {
        this.activity = activity;
    }

    final Audio69610 activity;
}
