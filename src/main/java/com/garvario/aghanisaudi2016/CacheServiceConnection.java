package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Manages state for the cache service.
 */
final class CacheServiceConnection implements ServiceConnection
{
	final Audio69575 activity;
	
	CacheServiceConnection(Audio69575 context)
	{
		super();
		this.activity = context;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// Get a local instance of the binder and service.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.serviceBoundFlag = true;

		// Now that we're bound, load the cache file.
		activity.audioCacheService.requestLoad("Audio69575_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceBoundFlag = false;
		// The cache reference is dropped when the cache service goes away.
		activity.ringtoneTask = null;
	}
}
