/*
 * Scrolls the given view to the activity's saved trackInfoScrollY, with x fixed at 0. The offset
 * is read when the runnable runs, not when it is built.
 */
package com.garvario.aghanisaudi2016;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Audio69577 audio;
    
    final ScrollView scrollView;

    ScrollRunnable2(final Audio69577 audio, final ScrollView scrollView) {
        super();
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
