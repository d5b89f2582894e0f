/*
 * Clears showingTrackInfo on the Audio69577 screen when the dialog button is clicked, whichever
 * button it was.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class TrackInfoDialogOkListener implements DialogInterface.OnClickListener {
    final Audio69577 audio;

    TrackInfoDialogOkListener(final Audio69577 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.audio.showingTrackInfo = false;
    }
}
