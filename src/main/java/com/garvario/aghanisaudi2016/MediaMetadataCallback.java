/*
 * Shows media metadata for an item: it removes dialog 3, fills the track-info fields, binds them
 * and shows dialog 2. Title and description come from the item. Artist, album and year come from
 * the metadata, or are blank when it is null. The stream field is blank in both cases.
 */
package com.garvario.aghanisaudi2016;

final class MediaMetadataCallback implements MediaMetadataListener2 {
	final Audio69619 activity;
	final AudioItem item;

	MediaMetadataCallback(Audio69619 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMediaMetadata(MediaMetadata metadata) {
		activity.removeDialog(3);
		Audio69619.resetTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		if(metadata != null) {
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio69619.bindTrackInfo(activity);
		activity.showingTrackInfo = true;
		Audio69619.updateTrackInfoDialog(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
