package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding for an Audio69639 screen and records whether it is currently
 * bound.
 */
final class AudioCacheConnection
implements ServiceConnection {
	final Audio69639 owner;
	AudioCacheConnection(Audio69639 anon1) {
		super();
		this.owner = anon1;
	}
	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
		// ClassCastException.
		this.owner.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.owner.cacheBound = true;
		// The cache file name is fixed per screen, so each screen loads its own cache data.
		this.owner.cacheService.requestLoad("Audio69639_cache.dat");
		Audio69639 audio = this.owner;
		Audio69639.access$4600();
		return;
	}
	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// Only the flag is cleared here; cacheService keeps its reference, so callers must check
		// cacheBound before using it.
		this.owner.cacheBound = false;
		Audio69639.access$7400(this.owner);
		Audio69639 audio = this.owner;
		Audio69639.access$4600();
		return;
	}
}
