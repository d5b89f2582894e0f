/*
 * Each run flips the current-time view between VISIBLE (0) and INVISIBLE (4), with stubFlag
 * choosing the state; a null view leaves stubFlag untouched.
 */
package com.garvario.aghanisaudi2016;

final class BlinkRunnable5
        implements Runnable {

    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.stubFlag)
                activity.timeCurrentView.setVisibility(0);
            else
                activity.timeCurrentView.setVisibility(4);
            activity.stubFlag = !activity.stubFlag;
        }
    }

    BlinkRunnable5(Audio69651 activity) {
        this.activity = activity;
    }

    final Audio69651 activity;
}
