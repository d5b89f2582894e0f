package com.garvario.aghanisaudi2016;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed out by AudioService and AudioCacheService so that a bound activity can reach the
 * service object itself; callers cast getService() to the service they bound.
 */
public class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(Service service) {
		super();
		this.service = service;
	}

	/**
	 * The cast works only in the service's own process, where the binder is this object.
	 */
	public Service getService() {
		return service;
	}
}
