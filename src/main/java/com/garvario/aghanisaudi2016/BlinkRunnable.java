/*
 * Each run shows the current-time view if pendingRefresh is true and hides it otherwise, then
 * inverts the flag, so repeated runs blink the view.
 */
package com.garvario.aghanisaudi2016;

import android.view.View;

final class BlinkRunnable implements Runnable
{
	final Audio69575 activity;

	BlinkRunnable(Audio69575 audio69575)
	{
		super();
		this.activity = audio69575;
	}
	public final void run()
	{
		if (activity.currentTimeView != null)
		{
			activity.currentTimeView.setVisibility((activity.pendingRefresh ? View.VISIBLE : View.INVISIBLE));
			activity.pendingRefresh = !activity.pendingRefresh;
		}
	}
}
