/*
 * Fills Audio69631's track info fields from the item alone, blanking year, artist, album and
 * stream text. It then replaces dialog 3 with dialog 2 and logs an analytics event.
 */
package com.garvario.aghanisaudi2016;

/**
 * Shows the info dialog with only the title and description when reading the file failed.
 */
final class ErrorTrackInfoRunnable implements Runnable {
    final Audio69631 audio;
    final AudioItem item;

    ErrorTrackInfoRunnable(Audio69631 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and the activity's info item and task references are cleared before
        // any field is set.
        audio.removeDialog(3);
        Audio69631.clearInfoItem(audio);

        Audio69631.clearInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoYear = "";
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio69631.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
