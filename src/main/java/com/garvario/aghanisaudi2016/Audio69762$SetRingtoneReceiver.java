/*
 * Receives the ringtone service's result broadcasts; onReceive tells the set and error actions
 * apart but changes nothing for either outcome.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69762$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio69762 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
			if ("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR".equals(action)) {
				// no action needed
			}
		}
	}

	public Audio69762$SetRingtoneReceiver(Audio69762 activity) {
		this.activity = activity;
	}
}
