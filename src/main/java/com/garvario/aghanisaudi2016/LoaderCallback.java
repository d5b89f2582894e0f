package com.garvario.aghanisaudi2016;

/**
 * Listener set on a cache map that has just been loaded from its file: passes every change on as
 * a broadcast of the service the loader receiver belongs to.
 */
public class LoaderCallback implements AudioCacheListener {

	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	public LoaderCallback(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String resource, CacheState status) {
		// Changes go out through the owning service, so screens get them as ordinary status
		// broadcasts.
		receiver.service.broadcastStatusChange(resource, status);
	}

	@Override
	public void onError(String resource, String message) {
		receiver.service.broadcastErrorMessage(resource, message);
	}
}
