/*
 * On connect it stores the cache service, sets pendingStart and asks the service to load
 * "Audio69763_cache.dat". On disconnect it clears pendingStart and calls Audio69763.clearListTask
 * on the owner.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache binding for Audio69763. It mirrors AudioCacheConnection but loads its own cache file.
 */
final class PlayerCacheConnection
implements ServiceConnection {
	final Audio69763 audio;
	PlayerCacheConnection(Audio69763 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder service) {
		// The casts need a ServiceBinder that returns an AudioCacheService, or they throw
		// ClassCastException.
		this.audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.audio.pendingStart = true;
		this.audio.cacheService.requestLoad("Audio69763_cache.dat");
		Audio69763 owner = this.audio;
		Audio69763.isCacheDebugEnabled();
		return;
	}
	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.audio.pendingStart = false;
		Audio69763.clearListTask(this.audio);
		Audio69763 owner = this.audio;
		Audio69763.isCacheDebugEnabled();
		return;
	}
}
