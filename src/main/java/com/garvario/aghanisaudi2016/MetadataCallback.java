/*
 * Receives stream metadata for one AudioItem and fills the owning Audio69763's track-info fields.
 * It then removes dialog 3, shows dialog 2 and logs an analytics event.
 */
package com.garvario.aghanisaudi2016;

final class MetadataCallback
implements MetadataListener {
	final Audio69763 audio;
	final AudioItem item;
	MetadataCallback(Audio69763 anon1, AudioItem anon2) {
		super();
		this.audio = anon1;
		this.item = anon2;
	}
	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		this.audio.removeDialog(3);
		Audio69763.clearInfoItem(this.audio);
		// The == comparison matches only the very object StreamMetadata.empty() returns. Both null
		// and that object yield just the item title and blank status text.
		if ((metadata == null) || (metadata == StreamMetadata.empty())) {
			this.audio.infoTitle = this.item.getTitle();
			this.audio.infoShoutcast = "";
		} else {
			String sep = System.getProperty("line.separator");
			// A non-empty song title goes below the item title after a blank line, as in title,
			// sep, sep, song title.
			if (metadata.getSongTitle().length() > 0) {
				this.audio.infoTitle = new StringBuilder().append(this.item.getTitle()).append(sep).append(sep).append(metadata.getSongTitle()).toString();
			} else {
				this.audio.infoTitle = this.item.getTitle();
			}
			String streamingStatus = "";
			// Any non-zero status counts as online. Lines for current and unique listeners, peak
			// listeners, max listeners and bitrate follow, each separated by sep.
			if (metadata.getStatus() != 0) {
				streamingStatus = this.audio.getString(R.string.metadata_status_online);
			} else {
				streamingStatus = this.audio.getString(R.string.metadata_status_offline);
			}
			this.audio.infoShoutcast = new StringBuilder().append(streamingStatus).append(sep).append(this.audio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(sep).append(this.audio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(sep).append(this.audio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(sep).append(this.audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
		}
		// Artist, album and year are always blank on this path, and the scroll is reset before the
		// dialog shows.
		this.audio.infoArtist = "";
		this.audio.infoAlbum = "";
		this.audio.infoYear = "";
		this.audio.infoDescription = this.item.getDescription();
		Audio69763.resetInfoScroll(this.audio);
		this.audio.showingTrackInfo = true;
		Audio69763.clearInfoTask(this.audio);
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
