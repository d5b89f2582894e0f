/*
 * Handles loaded metadata for one item. It removes dialog 3, clears the loader, takes the title
 * and description from the item and the artist, album and year from the metadata, then shows
 * dialog 2. Stream info is always blank on this path.
 */
package com.garvario.aghanisaudi2016;

final class TrackInfoLoadedHandler
        implements MediaMetadataListener2 {

    @Override
    public final void onMediaMetadata(MediaMetadata mediaMetadata) {
        activity.removeDialog(3);
        Audio69610.clearTrackInfoLoader(activity);
        activity.trackInfoTitle = item.getTitle();
        // With null metadata, artist, album and year become empty strings, never null.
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
        Audio69610.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        // Clearing the activity's item is safe at this point because the handler uses its own item
        // field, and every value has already been read.
        Audio69610.clearTrackInfoItem(activity);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    TrackInfoLoadedHandler(Audio69610 activity,AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    final Audio69610 activity;
    final AudioItem item;
}
