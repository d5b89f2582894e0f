package com.garvario.aghanisaudi2016;

import android.view.View;

/**
 * Each run flips the blink view for Audio69610, making it blink when posted repeatedly.
 */
final class VisibilityToggleRunnableAlt implements Runnable {
    final Audio69610 activity;

    VisibilityToggleRunnableAlt(Audio69610 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.updatePending) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists.
            this.activity.updatePending = (!this.activity.updatePending);
        }
    }
}
