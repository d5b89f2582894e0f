/*
 * Receives the ringtone service's result broadcasts for the activity. The activity registers it in
 * onStart for the RINGTONE_SET and ERROR actions and unregisters it in onStop.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69637$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio69637 activity;

    public Audio69637$SetRingtoneReceiver(Audio69637 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.garvario.aghanisaudi2016.SetRingtoneService.ERROR".equals(action);
        }
    }
}
