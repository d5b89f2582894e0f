/*
 * Removes dialog 3, ends the request and clears the task, then fills the title and description
 * from the item while blanking artist, album, year and stream info. It prepares the dialog, sets
 * showingTrackInfo and shows dialog 2.
 */
package com.garvario.aghanisaudi2016;

final class TrackInfoErrorRunnableAlt
        implements Runnable {

    public final void run() {
        activity.removeDialog(3);
        Audio69651.endTrackInfoRequest(activity);
        Audio69651.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio69651.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // Logged with an error label, separate from the MediaMetadata success path.
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    TrackInfoErrorRunnableAlt(Audio69651 activity,AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    final AudioItem item;

	final Audio69651 activity;
}
