/*
 * Broadcast receiver whose onReceive calls the activity's static cacheLoggingEnabled helper, which
 * returns false.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69637$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio69637 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio69637.cacheLoggingEnabled();
    }
}
