package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and starts loading its saved state.
 */
final class CacheServiceConnection6 implements ServiceConnection {
    final Audio69647 activity;

    CacheServiceConnection6(Audio69647 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        ServiceBinder sb = (ServiceBinder) binder;
        this.activity.cacheService = ((AudioCacheService) sb.getService());
        this.activity.cacheBound = true;
        // The file name is tied to this activity, so each activity keeps its own cache file.
        this.activity.cacheService.requestLoad("Audio69647_cache.dat");
        Audio69647.getCurrentMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        this.activity.cacheBound = false;
        // On disconnect the binding is cleared through the activity as well as resetting the flag.
        Audio69647.clearCacheBinding(this.activity);
        Audio69647.getCurrentMode();
    }
}
