package com.garvario.aghanisaudi2016;

/**
 * A task that displays the track info dialog for tracks for which the
 * metadata could not be retrieved.
 */
final class TrackInfoErrorRunnable4 implements Runnable {
    final Audio69760 activity;
    final AudioItem item;

    TrackInfoErrorRunnable4(Audio69760 activity, AudioItem track) {
        this.activity = activity;
        this.item = track;
    }

    @Override
    public final void run() {
        // Remove the progress dialog and the metadata helpers.
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        // The metadata helpers are released before the fallback dialog shows only the title and
        // description.
        activity.trackInfoTask = null;

        // Update the dialog.
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        activity.trackInfoScrollY = 0;

        // Remember that we are displaying track info.
        activity.showingTrackInfo = true;

        activity.showDialog(2);

        // Log the event.
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
