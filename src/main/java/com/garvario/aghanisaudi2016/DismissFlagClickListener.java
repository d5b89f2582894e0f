/*
 * Any button click on the dialog, whatever its index, sets showingTrackInfo to false.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class DismissFlagClickListener
        implements android.content.DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }

    DismissFlagClickListener(Audio69610 activity) {
        this.activity = activity;
    }

    final Audio69610 activity;
}
