/*
 * Declares a broadcast receiver whose onReceive ignores every intent, so any broadcast delivered
 * to it has no effect.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69644$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio69644 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
