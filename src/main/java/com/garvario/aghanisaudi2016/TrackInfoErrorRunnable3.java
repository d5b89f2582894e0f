package com.garvario.aghanisaudi2016;

/**
 * Fallback when the track cannot be read: shows the dialog with only the title and path filled.
 */
final class TrackInfoErrorRunnable3
        implements Runnable {

    public final void run() {
        // The request state is ended and the task cleared before the dialog opens, so a new
        // request can start.
        activity.removeDialog(3);
        Audio69649.endTrackInfoRequest(activity);
        Audio69649.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();
        Audio69649.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    TrackInfoErrorRunnable3(Audio69649 activity,AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    final Audio69649 activity;
    final AudioItem item;
}
