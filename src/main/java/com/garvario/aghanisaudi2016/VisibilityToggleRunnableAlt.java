package com.garvario.aghanisaudi2016;

import android.view.View;

/**
 * Each run flips the blink view for Audio69649, making it blink when posted repeatedly.
 */
final class VisibilityToggleRunnableAlt implements Runnable {
    final Audio69649 activity;

    VisibilityToggleRunnableAlt(Audio69649 audio) {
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
            // The flag flips only when the view exists.
            this.activity.blinkVisible = (!this.activity.blinkVisible);
        }
    }
}
