/*
 * If a track-info task is pending when dialog 3 is cancelled, this interrupts the task, clears the
 * pending item and task, and removes the dialog. With no task, cancelling does nothing further.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio69577 audio;

    TrackInfoCancelListener(final Audio69577 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio69577.clearTrackInfoItem(this.audio);
            Audio69577.clearInfoTask(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
