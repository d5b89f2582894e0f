/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable. It touches the UI, so
 * it has to run on the main thread.
 */
package com.garvario.aghanisaudi2016;

import android.widget.Toast;

final class ShowTrackInfoErrorToast implements Runnable {
    final Audio69585 audio;

    ShowTrackInfoErrorToast(final Audio69585 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
