package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 also cancels the running sync task and resets the track info.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio69647 activity;

    TrackInfoCancelListener2(Audio69647 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task nothing happens, and dialog 3 is not removed here.
        if (this.activity.playlistSyncTask != null) {
            this.activity.playlistSyncTask.cancel(true);
            Audio69647.prepareInfoDialog(this.activity);
            Audio69647.resetTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
