/*
 * Each run shows mCurrentTime when mPlaybackRequested is true and hides it otherwise, then flips
 * the flag, so repeated posting makes the time blink. With no view, neither the view nor the flag
 * changes.
 */
package com.garvario.aghanisaudi2016;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable {
    final Audio69762 activity;

    VisibilityToggleRunnable(Audio69762 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.mCurrentTime != null) {
            if (this.activity.mPlaybackRequested) {
                this.activity.mCurrentTime.setVisibility(View.VISIBLE);
            } else {
                this.activity.mCurrentTime.setVisibility(View.INVISIBLE);
            }
            this.activity.mPlaybackRequested = (!this.activity.mPlaybackRequested);
        }
    }
}
