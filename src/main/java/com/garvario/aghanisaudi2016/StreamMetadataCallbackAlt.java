package com.garvario.aghanisaudi2016;

/**
 * Fills the info dialog for Audio69649 from stream metadata and shows it.
 */
final class StreamMetadataCallbackAlt implements MetadataListener {
    final Audio69649 audio;
    final AudioItem item;

    StreamMetadataCallbackAlt(Audio69649 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata meta) {
        audio.removeDialog(3);
        Audio69649.resetTrackInfo(audio);
        // Only the shared empty instance counts as no metadata; it is an identity check.
        if ((meta != null) && (meta != StreamMetadata.empty())) {
            String newline = System.getProperty("line.separator");
            // The stream name is appended under a blank line only when non-empty.
            if (meta.getStreamName().length() > 0) {
                audio.trackDescription = (item.getTitle() + newline + newline + meta.getStreamName());
            } else {
                audio.trackDescription = item.getTitle();
            }
            // A non-zero status reads as online; the lines run status, listeners, peak, max,
            // bitrate.
            audio.metadataDetails = (((meta.getStatus() != 0) ? audio.getString(R.string.metadata_status_online) :
                            audio.getString(R.string.metadata_status_offline)) + newline +
                    audio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())}) + newline +
                    audio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(meta.getPeakListeners())}) + newline +
                    audio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(meta.getMaxListeners())}) + newline +
                    audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(meta.getBitrate())}));
        } else {
            audio.trackDescription = item.getTitle();
            audio.metadataDetails = "";
        }
        // Stream metadata has no title, artist or album, so they are cleared.
        audio.metaTitle = "";
        audio.metaArtist = "";
        audio.metaAlbum = "";
        audio.trackGenre = item.getGenre();
        Audio69649.updateInfoViews(audio);
        audio.infoDialogShown = true;
        Audio69649.prepareInfoDialog(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
