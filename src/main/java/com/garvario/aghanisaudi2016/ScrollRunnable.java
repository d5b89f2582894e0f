/*
 * Scrolls the given view to the activity's trackInfoScrollY at x 0, reading the offset when run
 * rather than when constructed.
 */
package com.garvario.aghanisaudi2016;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
	final Audio69575 activity;

	final ScrollView trackInfoShoutcastView;

	ScrollRunnable(Audio69575 audio69575, ScrollView scrollView)
	{
		super();
		this.activity = audio69575;
		this.trackInfoShoutcastView = scrollView;
	}

	public final void run()
	{
		trackInfoShoutcastView.scrollTo(0, activity.trackInfoScrollY);
	}
}
