/*
 * Clears showingTrackInfo when the dialog button is pressed, whichever button it was, so the flag
 * drops on click as well as on cancel.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class PlayerDialogOkListener implements DialogInterface.OnClickListener {
    final Audio69585 audio;

    PlayerDialogOkListener(final Audio69585 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.audio.showingTrackInfo = false;
    }
}
