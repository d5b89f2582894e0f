/*
 * Broadcast receiver that keeps a reference to the activity; on each broadcast it only consults
 * the cache-update flag, which returns false.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69631$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio69631 audio;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Audio69631 audio = this.audio;
		Audio69631.isCacheUpdateEnabled();
	}
	
}
