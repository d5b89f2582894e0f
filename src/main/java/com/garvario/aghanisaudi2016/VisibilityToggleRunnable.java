package com.garvario.aghanisaudi2016;

import android.view.View;

/**
 * Each run flips the blink view between visible and invisible, so repeated posting makes it blink.
 */
final class VisibilityToggleRunnable implements Runnable {
    final Audio69647 activity;

    VisibilityToggleRunnable(Audio69647 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped only when the view exists.
            this.activity.blinkVisible = (!this.activity.blinkVisible);
        }
    }
}
