/*
 * Clears mShowingTrackInfo on any button; which is ignored, so every button has the same effect on
 * the flag.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {
    final Audio69762 activity;

    DialogClickListener4(Audio69762 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.mShowingTrackInfo = false;
    }
}
