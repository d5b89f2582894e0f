/*
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService that Audio69575.onStart
 * registers it for. onReceive compares the action with both names, but neither branch changes any
 * state.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69575$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio69575	activity;

	public Audio69575$SetRingtoneReceiver(Audio69575 audio69575) {
		super();
		activity = audio69575;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
