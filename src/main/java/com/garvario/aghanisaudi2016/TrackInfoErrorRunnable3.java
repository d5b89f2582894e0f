/*
 * Clears the activity's loader and item, then writes the item's title and description while
 * blanking artist, album, year and stream info. It resets the scroll offset, sets showingTrackInfo
 * and shows dialog 2 after removing dialog 3.
 */
package com.garvario.aghanisaudi2016;

/**
 * Fallback when the track cannot be read: shows the dialog with only the title and description filled.
 */
final class TrackInfoErrorRunnable3
        implements Runnable {

    public final void run() {
        activity.removeDialog(3);
        Audio69610.clearTrackInfoLoader(activity);
        Audio69610.clearTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio69610.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The analytics label keeps this error path apart from the MediaMetadata one.
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    TrackInfoErrorRunnable3(Audio69610 activity,AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    final Audio69610 activity;
    final AudioItem item;
}
