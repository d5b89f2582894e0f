/*
 * When run, moves the scroll view to x 0 and the Audio69637 owner's current trackInfoScrollY, read
 * at that moment.
 */
package com.garvario.aghanisaudi2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt
    implements Runnable
{

    ScrollToPositionRunnableAlt(Audio69637 audio69637, ScrollView scrollview)
    {
        this.owner = audio69637;
        this.scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0,owner.trackInfoScrollY);
    }

    final ScrollView scrollView;
    final Audio69637 owner;
}
