/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started; onReceive compares the action but changes no state for either.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69610$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio69610 activity;

	public Audio69610$SetRingtoneReceiver(Audio69610 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!"com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.garvario.aghanisaudi2016.SetRingtoneService.ERROR".equals(action);
		}
	}

}
