package com.garvario.aghanisaudi2016;

/**
 * Relays MediaMetadataTask responses relaying track info.
 */
final class MetadataResultListener implements MediaMetadataListener2
{
	final Audio69575 activity;

	final AudioItem item;

	MetadataResultListener(Audio69575 context, AudioItem audioItem)
	{
		super();
		this.activity = context;
		this.item = audioItem;
	}

	@Override
	public final void onMediaMetadata(MediaMetadata metadata)
	{
		// Clear the progress dialog.
		activity.removeDialog(3);
		activity.infoTask = null;

		// Populate all fields and show the track info box.
		activity.trackInfoTitle = item.getTitle();
		// Unlike the stream path, artist, album and year come from the file metadata.
		if (metadata != null)
		{
			// These values are copied as given and may be null when a tag is absent.
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		}
		else
		{
			// Set all info bits to empty values.
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The shoutcast text is always cleared, because file metadata has no stream status.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;

		activity.trackInfoItem = null;

		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
