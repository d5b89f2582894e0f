/*
 * Clears mShowingTrackInfo when the dialog is cancelled, so the activity no longer treats the
 * track info as shown.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio69762 activity;

    DialogCancelListener4(Audio69762 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.mShowingTrackInfo = false;
    }
}
