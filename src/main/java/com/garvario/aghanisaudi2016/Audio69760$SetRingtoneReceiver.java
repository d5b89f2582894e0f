/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts; both branches are empty,
 * so neither result changes the activity. It is registered in onStart and unregistered in onStop.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** BroadcastReceiver for ringtone service events. */
public class Audio69760$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio69760 activity;
	
	public Audio69760$SetRingtoneReceiver(Audio69760 activity) { this.activity = activity; }
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if ("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
