package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache binding for Audio69641. It mirrors AudioCacheConnection but loads its own cache file.
 */
final class PlayerCacheConnection
implements ServiceConnection {
	final Audio69641 audio;
	PlayerCacheConnection(Audio69641 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder service) {
		this.audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.audio.cacheBound = true;
		// Uses a separate cache file from Audio69639, so the two screens' caches stay apart.
		this.audio.cacheService.requestLoad("Audio69641_cache.dat");
		Audio69641 owner = this.audio;
		Audio69641.access$4600();
		return;
	}
	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.audio.cacheBound = false;
		Audio69641.access$7400(this.audio);
		Audio69641 owner = this.audio;
		Audio69641.access$4600();
		return;
	}
}
