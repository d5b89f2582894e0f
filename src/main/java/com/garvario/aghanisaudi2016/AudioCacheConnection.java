/*
 * On connect it stores the cache service in the owner, sets serviceFlag and asks the service to
 * load "Audio69631_cache.dat". On disconnect it clears serviceFlag and calls Audio69631.clearTask
 * on the owner.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding for an Audio69631 screen and records whether it is currently
 * bound.
 */
final class AudioCacheConnection
implements ServiceConnection {
	final Audio69631 owner;
	AudioCacheConnection(Audio69631 anon1) {
		super();
		this.owner = anon1;
	}
	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService; otherwise the
		// casts throw ClassCastException.
		this.owner.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.owner.serviceFlag = true;
		this.owner.audioCacheService.requestLoad("Audio69631_cache.dat");
		Audio69631 audio = this.owner;
		Audio69631.isCacheUpdateEnabled();
		return;
	}
	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.owner.serviceFlag = false;
		Audio69631.clearTask(this.owner);
		Audio69631 audio = this.owner;
		Audio69631.isCacheUpdateEnabled();
		return;
	}
}
