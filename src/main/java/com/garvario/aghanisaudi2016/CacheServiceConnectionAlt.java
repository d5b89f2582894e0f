/*
 * Keeps serviceBound in step with the connection. Connect stores the service, sets the flag and
 * requests Audio69610_cache.dat; disconnect clears the flag and, through clearPlaylistTask, the
 * activity's task.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio69610 and starts loading its saved state.
 */
final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio69610 activity;

    CacheServiceConnectionAlt(Audio69610 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        // A binder of any other type makes this cast throw ClassCastException.
        ServiceBinder sb = (ServiceBinder) binder;
        this.activity.audioCacheService = ((AudioCacheService) sb.getService());
        this.activity.serviceBound = true;
        this.activity.audioCacheService.requestLoad("Audio69610_cache.dat");
        Audio69610.cacheFlag();
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        this.activity.serviceBound = false;
        Audio69610.clearPlaylistTask(this.activity);
        Audio69610.cacheFlag();
    }
}
