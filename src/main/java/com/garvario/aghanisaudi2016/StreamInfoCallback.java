package com.garvario.aghanisaudi2016;

/**
 * Callback that is invoked after the ShoutCast track metadata is retrieved.
 */
final class StreamInfoCallback implements MetadataListener {
    final Audio69652 activity;
    final AudioItem item;

    StreamInfoCallback(Audio69652 activity, AudioItem track) {
        this.activity = activity;
        this.item = track;
    }

    /**
     * The progress dialog is removed first, so it is gone whether or not metadata arrived.
     */
    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        // Remove the progress dialog now that the metadata is available.
        activity.removeDialog(3);
        activity.resetInfoTask();

        // Update the dialog.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // Create a stream metadata report.
            String nl = System.getProperty("line.separator");
            // If the stream reports a song title, it goes two line breaks below the item title.
            if (metadata.getSongTitle().length() > 0) {
                activity.trackTitle = 
                    item.getTitle() + nl + nl +
                    metadata.getSongTitle();
            } else {
                activity.trackTitle = item.getTitle();
            }
            // A nonzero status counts as online; the listener and bitrate lines follow in a fixed
            // order, one per line.
            activity.trackShoutcast = 
                (metadata.getStatus() != 0 ?
                    activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + nl + 
                activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + nl + 
                activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + nl + 
                activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + nl + 
                activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            activity.trackTitle = item.getTitle();
            activity.trackShoutcast = "";
        }
        // Stream metadata carries no artist, album or year, so these fields are cleared so no
        // earlier track's values remain.
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackGenre = item.getGenre();
        // Everything shown must be assigned before this call and before showDialog(2).
        activity.prepareTrackInfo();

        // Remember that we are displaying track info.
        activity.showingTrackInfo = true;

        // Set up the dialog.
        activity.releaseMetadataHelpers();
        activity.showDialog(2);

        // Log the event.
        Analytics.logEvent("Audio", "Show Track Info", "7.html");
    }
}
