package com.garvario.aghanisaudi2016;

/**
 * Runs when a cached file has been deleted: the entry is no longer downloaded, is READY again,
 * and the service reports the deletion.
 */
public class DeleteCallback implements Runnable {

	private final AudioCacheService service;
	private final String fromUri;
	private final String filePath;

	public DeleteCallback(AudioCacheService service, String fromUri, String filePath) {
		this.service = service;
		this.fromUri = fromUri;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		// The entry is updated before the broadcast, so a receiver that queries the service sees
		// it READY.
		service.setDownloaded(fromUri, false);
		service.setStatus(fromUri, CacheState.READY);
		service.broadcastDeleted(fromUri, filePath);
	}
}
