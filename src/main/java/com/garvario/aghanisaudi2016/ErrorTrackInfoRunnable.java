package com.garvario.aghanisaudi2016;

/**
 * Shows the info dialog with only the title and genre when reading the file failed.
 */
final class ErrorTrackInfoRunnable implements Runnable {
    final Audio69647 audio;
    final AudioItem item;

    ErrorTrackInfoRunnable(Audio69647 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        audio.removeDialog(3);
        Audio69647.resetTrackInfo(audio);

        // The dialog is prepared before the fields are set, unlike the metadata callbacks.
        Audio69647.prepareInfoDialog(audio);
        audio.trackDescription = item.getTitle();
        audio.metaTitle = "";
        audio.metaArtist = "";
        audio.metaAlbum = "";
        audio.metadataDetails = "";
        audio.trackGenre = item.getGenre();
        Audio69647.updateInfoViews(audio);
        audio.infoDialogShown = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
