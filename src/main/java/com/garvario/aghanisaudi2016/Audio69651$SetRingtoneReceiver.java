/*
 * Receives the ringtone service's success and error broadcasts on behalf of the screen that
 * started the request, which registers it in onStart and unregisters it in onStop. Neither
 * broadcast changes anything on the screen.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69651$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio69651 activity;
    
    public Audio69651$SetRingtoneReceiver(Audio69651 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both outcomes are recognised but currently produce no feedback.
        if(!"com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.garvario.aghanisaudi2016.SetRingtoneService.ERROR".equals(action);
        }
    }
}
