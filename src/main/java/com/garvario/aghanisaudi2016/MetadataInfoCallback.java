/*
 * Receives media metadata for one AudioItem and fills the owning Audio69762's track-info fields.
 * It resets the scroll to the top and clears the pending item and info task. It then swaps dialog
 * 3 for dialog 2 and logs an analytics event.
 */
package com.garvario.aghanisaudi2016;

final class MetadataInfoCallback
implements MediaMetadataListener2 {
	final Audio69762 audio;
	final AudioItem item;
	MetadataInfoCallback(Audio69762 anon1, AudioItem anon2) {
		super();
		this.audio = anon1;
		this.item = anon2;
	}
	@Override
	public final void onMediaMetadata(MediaMetadata mediaMetadata) {
		this.audio.removeDialog(3);
		this.audio.mPendingTrackItem = null;
		this.audio.mTrackInfoTitle = this.item.getTitle();
		// With null metadata the artist, album and year are blank rather than null, so the dialog
		// never shows nulls.
		if (mediaMetadata != null) {
			this.audio.mTrackInfoArtist = mediaMetadata.getArtist();
			this.audio.mTrackInfoAlbum = mediaMetadata.getAlbum();
			this.audio.mTrackInfoYear = mediaMetadata.getYear();
		} else {
			this.audio.mTrackInfoArtist = "";
			this.audio.mTrackInfoAlbum = "";
			this.audio.mTrackInfoYear = "";
		}
		// The shoutcast text is always blank on this path, whether or not metadata arrived.
		this.audio.mTrackInfoShoutcast = "";
		this.audio.mTrackInfoDescription = this.item.getDescription();
		this.audio.mTrackInfoScrollY = 0;
		this.audio.mShowingTrackInfo = true;
		this.audio.mInfoTask = null;
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
		return;
	}
}
