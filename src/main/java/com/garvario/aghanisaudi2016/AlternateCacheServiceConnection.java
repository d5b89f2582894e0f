package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Manages state for the cache service.
 */
final class AlternateCacheServiceConnection implements ServiceConnection
{
	final Audio69577 activity;
	
	AlternateCacheServiceConnection(Audio69577 context)
	{
		super();
		this.activity = context;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// Get a local instance of the binder and service.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;

		// Now that we're bound, load the cache file.
		activity.cacheService.requestLoad("Audio69577_cache.dat");
	}
	

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.cacheServiceBound = false;
		// The cache reference goes with the service.
		activity.playlistLoader = null;
	}
}
