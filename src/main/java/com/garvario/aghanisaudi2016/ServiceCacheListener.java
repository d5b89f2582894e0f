package com.garvario.aghanisaudi2016;

/**
 * Listener AudioCacheService sets on its cache when it is created: passes every change on as a
 * broadcast of the service.
 */
public class ServiceCacheListener implements AudioCacheListener {

	private final AudioCacheService service;

	public ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String resource, CacheState status) {
		// Forwards every change without filtering; each one becomes a broadcast.
		service.broadcastStatusChange(resource, status);
	}

	@Override
	public void onError(String resource, String message) {
		service.broadcastErrorMessage(resource, message);
	}
}
