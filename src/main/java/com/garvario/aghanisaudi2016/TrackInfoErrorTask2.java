package com.garvario.aghanisaudi2016;

/**
 * Fallback used when metadata cannot be read: shows the info dialog with only the item's title and
 * description.
 */
final class TrackInfoErrorTask2
implements Runnable {
	final Audio69639 audio;
	final AudioItem item;
	TrackInfoErrorTask2(Audio69639 anon1, AudioItem anon2) {
		super();
		this.audio = anon1;
		this.item = anon2;
	}
	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Audio69639.access$4400(this.audio);
		Audio69639.access$5100(this.audio);
		this.audio.trackTitle = this.item.getTitle();
		this.audio.trackArtist = "";
		this.audio.trackAlbum = "";
		this.audio.trackGenre = "";
		this.audio.streamInfo = "";
		this.audio.trackDescription = this.item.getDescription();
		Audio69639.access$4800(this.audio);
		this.audio.infoDialogShown = true;
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
