/*
 * On cancel, if mInfoTask is set, the task is cancelled with interruption, its reference and the
 * pending item are cleared, and dialog 3 is removed; otherwise nothing happens.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio69762 activity;

    TrackInfoCancelListener2(Audio69762 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.mInfoTask != null) {
            this.activity.mInfoTask.cancel(true);
            this.activity.mInfoTask = null;
            this.activity.mPendingTrackItem = null;
            this.activity.removeDialog(3);
        }
    }
}
