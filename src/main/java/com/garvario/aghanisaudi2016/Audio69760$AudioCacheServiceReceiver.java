/*
 * Broadcast receiver whose onReceive only copies the activity field into a local variable and
 * takes no other action on the intent; the no-argument constructor leaves that field null.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** BroadcastReceiver for audio cache service events. */
public class Audio69760$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio69760 activity;
	
	public Audio69760$AudioCacheServiceReceiver()
	{
		super();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Audio69760 activity = this.activity;
	}
}
