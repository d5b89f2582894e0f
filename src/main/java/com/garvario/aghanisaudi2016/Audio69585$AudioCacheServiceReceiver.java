/*
 * Broadcast receiver whose onReceive only queries the static isCacheLoggingEnabled flag and
 * changes no state.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69585$AudioCacheServiceReceiver
	extends BroadcastReceiver
{
	Audio69585 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio69585.isCacheLoggingEnabled();
	}
}
