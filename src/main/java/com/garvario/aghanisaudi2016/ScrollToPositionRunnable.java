/*
 * Scrolls the given scroll view to the owner's trackInfoScrollY with x fixed at 0, reading the
 * field when it runs, not when the object is built.
 */
package com.garvario.aghanisaudi2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
    implements Runnable
{

    ScrollToPositionRunnable(Audio69631 audio69631, ScrollView scrollview)
    {
        owner = audio69631;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }

    final ScrollView scrollView;
    final Audio69631 owner;
}
