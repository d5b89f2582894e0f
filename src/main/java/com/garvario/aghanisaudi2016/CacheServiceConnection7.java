/*
 * On connect, stores the cache service in the activity, sets serviceBound and calls requestLoad
 * with the file name Audio69651_cache.dat. On disconnect, clears serviceBound and calls
 * handleCacheServiceDisconnected.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7
        implements ServiceConnection {

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        // Runs on every connect, including reconnects, right after the reference is stored.
        activity.audioCacheService.requestLoad("Audio69651_cache.dat");
        @SuppressWarnings("unused")
		Audio69651 audio69651 = activity;
        Audio69651.getPlaybackMode();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
        Audio69651.handleCacheServiceDisconnected(activity);
        @SuppressWarnings("unused")
		Audio69651 audio69651 = activity;
        Audio69651.getPlaybackMode();
    }

    CacheServiceConnection7(Audio69651 activity) {
        this.activity = activity;
    }

    final Audio69651 activity;
}
