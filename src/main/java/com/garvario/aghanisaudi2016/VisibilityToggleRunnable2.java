/*
 * Performs one blink step: it shows or hides the activity's blink view according to blinkState,
 * then flips that flag so the next run does the opposite.
 */
package com.garvario.aghanisaudi2016;

import android.view.View;

/**
 * Task that toggles the visibility of the blinking view.
 */
final class VisibilityToggleRunnable2 implements Runnable {
    final Audio69652 activity;

    VisibilityToggleRunnable2(Audio69652 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkState == true) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists, so a missing view leaves the blink phase
            // unchanged.
            activity.blinkState = !activity.blinkState;
        }
    }
}
