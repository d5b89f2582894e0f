package com.garvario.aghanisaudi2016;

import android.widget.ScrollView;

/**
 * Task that restores the scroll position of the track info dialog.
 */
final class ScrollRestoreRunnable implements Runnable {
    final Audio69760 activity;
    final ScrollView scrollView;

    ScrollRestoreRunnable(Audio69760 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The saved vertical offset is used; the horizontal scroll always goes back to 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
