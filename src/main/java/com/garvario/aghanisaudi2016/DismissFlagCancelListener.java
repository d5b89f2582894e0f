/*
 * Cancelling the dialog sets the activity's showingTrackInfo to false, and changes nothing else.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class DismissFlagCancelListener
        implements DialogInterface.OnCancelListener {

    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }

    DismissFlagCancelListener(Audio69610 activity) {
        this.activity = activity;
    }

    final Audio69610 activity;
}
