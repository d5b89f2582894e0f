/*
 * Broadcast receiver tied to the player activity through a field; its onReceive leaves every
 * delivered intent without effect.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69762$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio69762 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// cache service broadcasts are currently ignored
	}
}
