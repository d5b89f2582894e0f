/*
 * Scrolls the given ScrollView to Audio69585's trackInfoScrollY with x at 0, reading the field
 * when run rather than when constructed.
 */
package com.garvario.aghanisaudi2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio69585 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio69585 audio, ScrollView view) {
        activity = audio;
        scrollView = view;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
