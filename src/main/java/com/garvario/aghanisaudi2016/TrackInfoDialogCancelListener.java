/*
 * Clears showingTrackInfo on the Audio69577 screen when its track-info dialog is cancelled, like
 * the matching OK listener.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class TrackInfoDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio69577 audio;

    TrackInfoDialogCancelListener(final Audio69577 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
