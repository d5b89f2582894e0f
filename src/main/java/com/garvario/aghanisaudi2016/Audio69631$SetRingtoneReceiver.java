/*
 * Receives the ringtone service's "ringtone set" and error broadcasts for the activity; onReceive
 * compares the action with both names and makes no change to the activity.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69631$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio69631 audio;


	public Audio69631$SetRingtoneReceiver(Audio69631 activity)
	{
		audio = activity;
	}



	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.garvario.aghanisaudi2016.SetRingtoneService.ERROR".equals(action);
		}
	}
	
	
}
