/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.garvario.aghanisaudi2016;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable
{
	final Audio69575 activity;

	UnableToGetInfoRunnable(Audio69575 context)
	{
		super();
		this.activity = context;
	}

	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
