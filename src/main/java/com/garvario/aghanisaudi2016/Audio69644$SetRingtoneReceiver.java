/*
 * Registered by the activity for the ringtone service's RINGTONE_SET and ERROR broadcasts; it
 * matches both actions and does nothing on either.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69644$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio69644 activity;

	public Audio69644$SetRingtoneReceiver(Audio69644 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
