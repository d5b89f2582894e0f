/*
 * Receives broadcasts for an Audio69575 activity held in its field. onReceive only reads that
 * field and changes no state.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69575$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio69575	activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio69575 audioActivity = activity;
	}
}
