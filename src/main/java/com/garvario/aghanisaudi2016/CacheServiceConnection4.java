/*
 * Binds the owner activity to the cache service. On connect it takes the service from the
 * ServiceBinder, marks the owner as bound and asks the service to load the file
 * Audio69637_cache.dat; on disconnect it clears the bound flag and the owner's info loader.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4
    implements ServiceConnection
{

    CacheServiceConnection4(Audio69637 audio69637)
    {
        this.owner = audio69637;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Both casts need the binder to be a ServiceBinder whose service is an AudioCacheService;
        // anything else throws ClassCastException.
        this.owner.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        this.owner.cacheBound = true;
        this.owner.cacheService.requestLoad("Audio69637_cache.dat");
        Audio69637 audio69637 = this.owner;
        Audio69637.cacheLoggingEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        this.owner.cacheBound = false;
        // Only the flag and the info loader are reset here; the cacheService field keeps its old
        // reference.
        Audio69637.clearInfoLoader(this.owner);
        Audio69637 audio69637 = this.owner;
        Audio69637.cacheLoggingEnabled();
    }

    final Audio69637 owner;
}
