package com.garvario.aghanisaudi2016;

/** 
 * Callback that is invoked with the parsed metadata of the track, or null
 * if none is available.
 */
final class MediaMetadataCallback3 implements MediaMetadataListener2 {
    final Audio69760 activity;
    final AudioItem item;

    MediaMetadataCallback3(Audio69760 activity, AudioItem track) {
        this.activity = activity;
        this.item = track;
    }

    @Override
    public final void onMediaMetadata(MediaMetadata metadata) {
        // Remove the progress dialog now that the metadata is available.
        activity.removeDialog(3);
        activity.trackInfoItem = null;

        // Update the dialog.
        activity.trackTitle = item.getTitle();
        // A null metadata result leaves artist, album and year empty instead of showing the
        // previous track's values.
        if (metadata != null) {
            activity.trackArtist = metadata.getArtist();
            activity.trackAlbum = metadata.getAlbum();
            activity.trackYear = metadata.getYear();
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        // Local metadata has no stream report, so this field is cleared.
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        activity.trackInfoScrollY = 0;

        // Remember that we are displaying track info.
        activity.showingTrackInfo = true;

        // Set up the dialog.
        activity.trackInfoTask = null;
        activity.showDialog(2);

        // Log the event.
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
