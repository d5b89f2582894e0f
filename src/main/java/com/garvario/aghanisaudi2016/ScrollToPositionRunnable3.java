/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, reading the field at
 * run time rather than when the runnable is built.
 */
package com.garvario.aghanisaudi2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
        implements Runnable {

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    ScrollToPositionRunnable3(Audio69610 activity, ScrollView scrollview) {
        this.activity = activity;
        scrollView = scrollview;
    }

    final Audio69610 activity;
    final ScrollView scrollView;
}
