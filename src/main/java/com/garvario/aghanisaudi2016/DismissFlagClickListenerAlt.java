/*
 * Any button click on the dialog, whatever its index, sets this activity's showingTrackInfo to
 * false.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class DismissFlagClickListenerAlt
        implements android.content.DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }

    DismissFlagClickListenerAlt(Audio69651 activity) {
        this.activity = activity;
    }

    final Audio69651 activity;
}
