/*
 * Handles loaded metadata for one item. It removes dialog 3, ends the request, takes the title and
 * description from the item and the artist, album and year from the metadata, prepares the dialog
 * and shows dialog 2. Stream info is always blank here.
 */
package com.garvario.aghanisaudi2016;

final class TrackInfoLoadedHandlerAlt
        implements MediaMetadataListener2 {

    @Override
    public final void onMediaMetadata(MediaMetadata mediaMetadata) {
        activity.removeDialog(3);
        Audio69651.endTrackInfoRequest(activity);
        activity.trackInfoTitle = item.getTitle();
        // Null metadata gives empty strings for artist, album and year instead of null.
        if (mediaMetadata != null) {
            activity.trackInfoArtist = mediaMetadata.getArtist();
            activity.trackInfoAlbum = mediaMetadata.getAlbum();
            activity.trackInfoYear = mediaMetadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio69651.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        // The task is cleared only after every field is set and prepareTrackInfoDialog has run.
        Audio69651.clearTrackInfoTask(activity);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    TrackInfoLoadedHandlerAlt(Audio69651 activity,AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    final Audio69651 activity;
    final AudioItem item;
}
