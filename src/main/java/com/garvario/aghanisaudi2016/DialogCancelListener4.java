package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

/**
 * Clears the shown flag on cancel so the info dialog is not treated as open.
 */
final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio69647 activity;

    DialogCancelListener4(Audio69647 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.infoDialogShown = false;
    }
}
