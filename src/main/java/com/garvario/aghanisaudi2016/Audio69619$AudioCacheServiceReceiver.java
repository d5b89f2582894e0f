/*
 * Ignores every broadcast it receives: onReceive is empty, and nothing in this class assigns the
 * activity field.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69619$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio69619 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
