package com.garvario.aghanisaudi2016;

/**
 * Builds stream info text from stream metadata. A null metadata value or the none() value falls
 * back to the plain title.
 */
final class MetadataCallback
implements MetadataListener {
	final Audio69641 audio;
	final AudioItem item;
	MetadataCallback(Audio69641 anon1, AudioItem anon2) {
		super();
		this.audio = anon1;
		this.item = anon2;
	}
	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		this.audio.removeDialog(3);
		Audio69641.access$4400(this.audio);
		if ((metadata == null) || (metadata == StreamMetadata.none())) {
			this.audio.trackTitle = this.item.getTitle();
			this.audio.streamInfo = "";
		} else {
			String sep = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The song title is put two line separators below the item title.
				this.audio.trackTitle = new StringBuilder().append(this.item.getTitle()).append(sep).append(sep).append(metadata.getSongTitle()).toString();
			} else {
				this.audio.trackTitle = this.item.getTitle();
			}
			String streamingStatus = "";
			// Any nonzero status counts as online.
			if (metadata.getStreamingStatus() != 0) {
				streamingStatus = this.audio.getString(R.string.metadata_status_online);
			} else {
				streamingStatus = this.audio.getString(R.string.metadata_status_offline);
			}
			this.audio.streamInfo = new StringBuilder().append(streamingStatus).append(sep).append(this.audio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(sep).append(this.audio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(sep).append(this.audio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(sep).append(this.audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
		}
		this.audio.trackArtist = "";
		this.audio.trackAlbum = "";
		this.audio.trackGenre = "";
		this.audio.trackDescription = this.item.getDescription();
		Audio69641.access$4800(this.audio);
		this.audio.infoDialogShown = true;
		Audio69641.access$5100(this.audio);
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
