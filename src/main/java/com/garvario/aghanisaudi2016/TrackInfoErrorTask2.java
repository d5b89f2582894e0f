/*
 * Shows the track-info dialog using only the item's own title and description, with artist, album,
 * year and shoutcast blank. Before that it removes dialog 3 and clears the pending item and task.
 * The analytics label marks this as the error path.
 */
package com.garvario.aghanisaudi2016;

final class TrackInfoErrorTask2
implements Runnable {
	final Audio69762 audio;
	final AudioItem item;
	TrackInfoErrorTask2(Audio69762 anon1, AudioItem anon2) {
		super();
		this.audio = anon1;
		this.item = anon2;
	}
	@Override
	public final void run() {
		this.audio.removeDialog(3);
		this.audio.mPendingTrackItem = null;
		this.audio.mInfoTask = null;
		this.audio.mTrackInfoTitle = this.item.getTitle();
		this.audio.mTrackInfoArtist = "";
		this.audio.mTrackInfoAlbum = "";
		this.audio.mTrackInfoYear = "";
		this.audio.mTrackInfoShoutcast = "";
		this.audio.mTrackInfoDescription = this.item.getDescription();
		this.audio.mTrackInfoScrollY = 0;
		this.audio.mShowingTrackInfo = true;
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
