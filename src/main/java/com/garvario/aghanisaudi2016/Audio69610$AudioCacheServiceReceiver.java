/*
 * Broadcast receiver whose onReceive reads the activity field and calls Audio69610.cacheFlag,
 * which only returns false, so no state changes.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69610$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio69610 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio69610 activity = this.activity;
		Audio69610.cacheFlag();
	}

}
