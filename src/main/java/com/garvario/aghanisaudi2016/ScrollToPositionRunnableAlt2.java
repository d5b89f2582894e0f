/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, reading the value only
 * when the runnable runs.
 */
package com.garvario.aghanisaudi2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt2
        implements Runnable {

    ScrollToPositionRunnableAlt2(Audio69651 activity,ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final ScrollView scrollView;
	final Audio69651 activity;
}
