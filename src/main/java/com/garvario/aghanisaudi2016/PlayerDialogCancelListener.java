/*
 * Clears the player activity's showingTrackInfo flag when its dialog is cancelled; the OK listener
 * does the same on a click.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class PlayerDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio69585 audio;

    PlayerDialogCancelListener(final Audio69585 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
