/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it bound
 * and asks it to load the named cache file. On disconnect it clears the bound flag and the blink
 * indicator, but keeps the service reference.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio69585 audio;

    CacheServiceConnection2(final Audio69585 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.audio.cacheServiceBound = true;
        this.audio.audioCacheService.requestLoad("Audio69585_cache.dat");
        Audio69585.isCacheLoggingEnabled();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.audio.cacheServiceBound = false;
        Audio69585.clearBlinkIndicator(this.audio);
        Audio69585.isCacheLoggingEnabled();
    }
}
