/*
 * Handles the SetRingtoneService RINGTONE_SET and ERROR actions, registered by the activity in
 * onStart and unregistered in onStop; neither branch changes any state.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69585$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio69585 activity;

	public Audio69585$SetRingtoneReceiver(final Audio69585 activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET".equals(action))
		{
            ;
		}
		else
		{
    		if("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR".equals(action))
    		{
                ;
		    }
		}
	}
}
