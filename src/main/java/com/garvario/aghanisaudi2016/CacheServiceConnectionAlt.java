package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio69649 and starts loading its saved state.
 */
final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio69649 activity;

    CacheServiceConnectionAlt(Audio69649 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        ServiceBinder sb = (ServiceBinder) binder;
        this.activity.cacheService = ((AudioCacheService) sb.getService());
        this.activity.cacheBound = true;
        // The file name is tied to this activity so its cache is kept apart from the others.
        this.activity.cacheService.requestLoad("Audio69649_cache.dat");
        Audio69649.getCurrentMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        this.activity.cacheBound = false;
        // The binding is cleared through the activity on disconnect as well.
        Audio69649.clearCacheBinding(this.activity);
        Audio69649.getCurrentMode();
    }
}
