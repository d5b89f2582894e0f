package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

/**
 * Task that is run when the user selects one of the buttons in the dialog.
 */
final class InfoDialogClickListener implements DialogInterface.OnClickListener {
    final Audio69760 activity;

    InfoDialogClickListener(Audio69760 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dilog, int which) {
        // Flag the dialog as closed.
        activity.showingTrackInfo = false;
    }
}
