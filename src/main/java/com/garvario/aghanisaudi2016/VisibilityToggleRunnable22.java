/*
 * Performs one blink step on the current time view: it shows or hides the view according to
 * optionFlag, then flips that flag so the next run does the opposite.
 */
package com.garvario.aghanisaudi2016;

import android.view.View;

/**
 * Task that toggles the visibility of the current time view.
 */
final class VisibilityToggleRunnable22 implements Runnable {
    final Audio69760 activity;

    VisibilityToggleRunnable22(Audio69760 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.optionFlag == true) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists, so a missing view leaves the blink phase
            // unchanged.
            activity.optionFlag = !activity.optionFlag;
        }
    }
}
