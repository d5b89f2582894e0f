package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

/**
 * Task that is run when the user cancels the info dialog.  This is equivalent to
 * choosing the OK option.
 */
final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio69760 activity;

    InfoDialogCancelListener(Audio69760 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Flag the dialog as closed.
        activity.showingTrackInfo = false;
    }
}
