/*
 * Tracks the cache service binding for Audio69762. Connecting stores the service, sets mStop and
 * requests a load of Audio69762_cache.dat; disconnecting clears mStop and drops mTask.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio69762 activity;

    CacheServiceConnection6(Audio69762 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        ServiceBinder sb = (ServiceBinder) binder;
        this.activity.mAudioCacheService = ((AudioCacheService) sb.getService());
        this.activity.mStop = true;
        this.activity.mAudioCacheService.requestLoad("Audio69762_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        this.activity.mStop = false;
        // Setting the reference to null does not call cancel on the task it held.
        this.activity.mTask = null;
    }
}
