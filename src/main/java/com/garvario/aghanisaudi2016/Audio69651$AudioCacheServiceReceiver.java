/*
 * A broadcast receiver for cache-service broadcasts that holds a reference to the owning screen
 * but takes no action on any broadcast it receives.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69651$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio69651 activity;

    public Audio69651$AudioCacheServiceReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts are not acted upon by this screen.
        Audio69651 owner = this.activity;
    }
}
