/*
 * Turns stream metadata for one item into the track-info dialog. It removes dialog 3, clears the
 * pending info task and builds the title and status text. It then blanks artist, album and year,
 * resets the scroll, sets showingTrackInfo, shows dialog 2 and records an analytics event.
 */
package com.garvario.aghanisaudi2016;

final class StreamMetadataCallback implements MetadataListener {
    final Audio69585 audio;
    
    final AudioItem item;

    StreamMetadataCallback(final Audio69585 audio, final AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(final StreamMetadata streamMetadata) {
        this.audio.removeDialog(3);
        Audio69585.clearInfoTask(this.audio);
        // A null or empty result still shows the dialog, with only the item's title and an empty
        // status block.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            final String property = System.getProperty("line.separator");
            // Example: item title Radio with song title Song gives Radio, a blank line, then Song.
            // An empty song title leaves just Radio.
            if (streamMetadata.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = String.valueOf(this.item.getTitle()) + property + property + streamMetadata.getSongTitle();
            }
            else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            // The status block has five lines joined by the platform line separator: online or
            // offline (online when status is non-zero), then current and unique listeners, peak,
            // max and bitrate.
            this.audio.trackInfoShoutcast = String.valueOf((streamMetadata.getStatus() != 0) ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)) + property + this.audio.getString(R.string.metadata_current_listeners, new Object[] { streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners() }) + property + this.audio.getString(R.string.metadata_peak_listeners, new Object[] { streamMetadata.getPeakListeners() }) + property + this.audio.getString(R.string.metadata_max_listeners, new Object[] { streamMetadata.getMaxListeners() }) + property + this.audio.getString(R.string.metadata_bitrate, new Object[] { streamMetadata.getBitrate() });
        }
        else {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio69585.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        Audio69585.clearTrackInfoItem(this.audio);
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
