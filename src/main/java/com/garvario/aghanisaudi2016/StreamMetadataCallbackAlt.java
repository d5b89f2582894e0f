/*
 * Builds Audio69610's track info text from a stream metadata result and replaces dialog 3 with
 * dialog 2. Static helpers clear the loader and item and reset the scroll position. A usable
 * result puts the song title after the item title and a blank line and fills a status and listener
 * summary. A null result, or the object empty() returns, keeps only the item title and leaves the
 * summary blank.
 */
package com.garvario.aghanisaudi2016;

/**
 * Fills the info dialog for Audio69610 from stream metadata and shows it.
 */
final class StreamMetadataCallbackAlt implements MetadataListener {
    final Audio69610 audio;
    final AudioItem item;

    StreamMetadataCallbackAlt(Audio69610 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata meta) {
        audio.removeDialog(3);
        Audio69610.clearTrackInfoLoader(audio);
        // The != test compares references, so only the instance empty() returns counts as no
        // metadata.
        if ((meta != null) && (meta != StreamMetadata.empty())) {
            String newline = System.getProperty("line.separator");
            if (meta.getSongTitle().length() > 0) {
                audio.trackInfoTitle = (item.getTitle() + newline + newline + meta.getSongTitle());
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // A nonzero status selects the online text. The lines that follow give current and
            // unique listeners, peak, maximum and bitrate, each joined by the line separator with
            // none after the last.
            audio.trackInfoShoutcast = (((meta.getStatus() != 0) ? audio.getString(R.string.metadata_status_online) :
                            audio.getString(R.string.metadata_status_offline)) + newline +
                    audio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())}) + newline +
                    audio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(meta.getPeakListeners())}) + newline +
                    audio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(meta.getMaxListeners())}) + newline +
                    audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(meta.getBitrate())}));
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Stream metadata has no artist, album or year, so they are cleared.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        Audio69610.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        // The item reference is cleared only after the fields are set, while the loader was
        // cleared at the start.
        Audio69610.clearTrackInfoItem(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
