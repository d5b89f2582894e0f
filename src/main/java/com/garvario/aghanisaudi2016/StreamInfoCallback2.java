package com.garvario.aghanisaudi2016;

/**
 * Callback that is invoked after the ShoutCast track metadata is retrieved.
 */
final class StreamInfoCallback2 implements MetadataListener {
    final Audio69760 activity;
    final AudioItem item;

    StreamInfoCallback2(Audio69760 activity, AudioItem track) {
        this.activity = activity;
        this.item = track;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        // Remove the progress dialog now that the metadata is available.
        activity.removeDialog(3);
        activity.trackInfoItem = null;

        // Update the dialog.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // Create a stream metadata report.
            String nl = System.getProperty("line.separator");
            // A reported song title goes two line breaks below the item title.
            if (metadata.getSongTitle().length() > 0) {
                activity.trackTitle = 
                    item.getTitle() + nl + nl +
                    metadata.getSongTitle();
            } else {
                activity.trackTitle = item.getTitle();
            }
            // A nonzero status counts as online; the listener and bitrate lines follow, one per
            // line.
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
        // Stream metadata carries no artist, album or year, so these are cleared so no earlier
        // track's values remain.
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackDescription = item.getDescription();
        // All fields must be set before this call and before showDialog(2).
        activity.trackInfoScrollY = 0;

        // Remember that we are displaying track info.
        activity.showingTrackInfo = true;

        // Set up the dialog.
        activity.trackInfoTask = null;
        activity.showDialog(2);

        // Log the event.
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
