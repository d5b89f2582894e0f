/*
 * Works out whether an activity should show the home-as-up control and keeps the result.
 */
package com.garvario.aghanisaudi2016;

import android.app.Activity;

public final class HomeAsUpHelper {

	//-----------------------------------------------------------------------------------------------------------------
	//	MEMBER VARIABLES
	//-----------------------------------------------------------------------------------------------------------------

	private boolean initialized;
	private boolean useHomeAsUp;

	//-----------------------------------------------------------------------------------------------------------------
	//	SHOULD USE HOME AS UP
	//-----------------------------------------------------------------------------------------------------------------

	// The answer is worked out on the first call and reused afterwards
	public final boolean shouldUseHomeAsUp(Activity activity, String th)
	{
		// The result is cached per instance, so later calls with a different activity or th still
		// get the first answer.
		if (!initialized)
		{
			String message = "shouldUseHomeAsUp called from " + activity;
			// This is true when th is anything but "none", including null, because equals is
			// called on the literal; otherwise it is true only if ActionBarHelper reports a parent
			// activity name, so "none" with no parent gives false.
			useHomeAsUp = !"none".equals(th) || (ActionBarHelper.getParentActivityName(activity) != null);
			initialized = true;
		}
		return useHomeAsUp;
	}

}
