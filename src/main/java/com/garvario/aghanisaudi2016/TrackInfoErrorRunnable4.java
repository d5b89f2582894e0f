package com.garvario.aghanisaudi2016;

/**
 * A task that displays the track info dialog for tracks for which the
 * metadata could not be retrieved.
 */
final class TrackInfoErrorRunnable4 implements Runnable {
    final Audio69652 activity;
    final AudioItem item;

    TrackInfoErrorRunnable4(Audio69652 activity, AudioItem track) {
        this.activity = activity;
        this.item = track;
    }

    @Override
    public final void run() {
        // Remove the progress dialog and the metadata helpers.
        activity.removeDialog(3);
        activity.resetInfoTask();
        // The metadata helpers are released before the fallback dialog shows only the title and
        // genre.
        activity.releaseMetadataHelpers();

        // Update the dialog.
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackGenre = item.getGenre();
        activity.prepareTrackInfo();

        // Remember that we are displaying track info.
        activity.showingTrackInfo = true;

        activity.showDialog(2);

        // Log the event.
        Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
