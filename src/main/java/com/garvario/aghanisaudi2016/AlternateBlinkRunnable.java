/*
 * Each run flips the activity's current-time view between visible and invisible, using debugFlag
 * as the phase, so repeated runs make it blink.
 */
package com.garvario.aghanisaudi2016;

import android.view.View;

final class AlternateBlinkRunnable implements Runnable
{
	final Audio69577 activity;

	AlternateBlinkRunnable(Audio69577 audio69577)
	{
		super();
		this.activity = audio69577;
	}
	public final void run()
	{
		if (activity.timeCurrentView != null)
		{
			if (activity.debugFlag == true) activity.timeCurrentView.setVisibility(View.VISIBLE);
			else activity.timeCurrentView.setVisibility(View.INVISIBLE);
			activity.debugFlag = !activity.debugFlag;
		}
	}
}
