package com.garvario.aghanisaudi2016;

/**
 * Fills the track info fields from media metadata and opens the info dialog (dialog 2) after
 * closing the progress dialog (dialog 3).
 */
final class MetadataInfoCallback
implements MediaMetadataListener2 {
	final Audio69639 audio;
	final AudioItem item;
	MetadataInfoCallback(Audio69639 anon1, AudioItem anon2) {
		super();
		this.audio = anon1;
		this.item = anon2;
	}
	@Override
	public final void onMediaMetadata(MediaMetadata mediaMetadata) {
		this.audio.removeDialog(3);
		Audio69639.access$4400(this.audio);
		this.audio.trackTitle = this.item.getTitle();
		// With null metadata the artist, album and genre are blank rather than null, so the dialog
		// never shows nulls.
		if (mediaMetadata != null) {
			this.audio.trackArtist = mediaMetadata.getArtist();
			this.audio.trackAlbum = mediaMetadata.getAlbum();
			this.audio.trackGenre = mediaMetadata.getGenre();
		} else {
			this.audio.trackArtist = "";
			this.audio.trackAlbum = "";
			this.audio.trackGenre = "";
		}
		this.audio.streamInfo = "";
		this.audio.trackDescription = this.item.getDescription();
		Audio69639.access$4800(this.audio);
		// This is set before the dialog is shown; the dialog's cancel and click listeners clear it
		// again.
		this.audio.infoDialogShown = true;
		Audio69639.access$5100(this.audio);
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
		return;
	}
}
