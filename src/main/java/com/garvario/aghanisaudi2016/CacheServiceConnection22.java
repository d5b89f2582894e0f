package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callback that is invoked when the cache service connection is
 * established or broken.
 */
final class CacheServiceConnection22 implements ServiceConnection {
    final Audio69760 activity;

    CacheServiceConnection22(Audio69760 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Get a handle to the cache service.
        ServiceBinder sb = (ServiceBinder)service;
        // The binder is assumed to wrap an AudioCacheService.
        activity.audioCacheService = (AudioCacheService)sb.getService();
        activity.cacheServiceBound = true;

        // The cache file name is specific to this activity, so it does not share a cache with the
        // other one.
        activity.audioCacheService.requestLoad("Audio69760_cache.dat");

        Audio69760.loadPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;

        // A refresh task starts when the cache service disconnects.
        activity.playlistLoader = null;

        Audio69760.loadPlaybackMode();
    }
}
