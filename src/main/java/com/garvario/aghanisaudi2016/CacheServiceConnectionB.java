/*
 * Binds an Audio69625 to its cache service. On connect it stores the service, marks it ready and
 * asks it to load the activity's own cache file. On disconnect it clears the ready flag and the
 * activity's cache state.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
	final Audio69625 activity;

	CacheServiceConnectionB(Audio69625 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)
				service).getService();
		activity.serviceReady = true;
		activity.audioCacheService.requestLoad("Audio69625_cache.dat");
		Audio69625.getPlayOrderValue();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceReady = false;
		Audio69625.clearCacheState(activity);
		Audio69625.getPlayOrderValue();
	}
}
