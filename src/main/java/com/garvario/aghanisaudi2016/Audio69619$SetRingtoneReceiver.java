/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive compares the
 * action with both names but changes no state for either.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69619$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio69619 activity;
	
	public Audio69619$SetRingtoneReceiver(Audio69619 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.garvario.aghanisaudi2016.SetRingtoneService.ERROR".equals(action);
		}
	}
}
