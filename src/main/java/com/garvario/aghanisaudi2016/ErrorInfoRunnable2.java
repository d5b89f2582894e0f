/*
 * Replaces dialog 3 with dialog 2, showing only the item's title and description, with artist,
 * album, year and stream fields blanked. It then logs an analytics event. The update helper runs
 * before the fields are filled.
 */
package com.garvario.aghanisaudi2016;

final class ErrorInfoRunnable2 implements Runnable {
	final Audio69619 activity;
	final AudioItem item;

	ErrorInfoRunnable2(Audio69619 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio69619.resetTrackInfo(activity);
		Audio69619.updateTrackInfoDialog(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio69619.bindTrackInfo(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
