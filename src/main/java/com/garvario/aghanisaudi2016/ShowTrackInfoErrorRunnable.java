/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. It touches
 * the UI, so it has to run on the main thread.
 */
package com.garvario.aghanisaudi2016;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Audio69577 audio;

    ShowTrackInfoErrorRunnable(final Audio69577 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
