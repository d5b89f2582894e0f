package com.garvario.aghanisaudi2016;

/**
 * Fills the track info dialog from file metadata and shows it.
 */
final class MediaMetadataCallback2 implements MediaMetadataListener2 {
    final Audio69647 audio;
    final AudioItem item;

    MediaMetadataCallback2(Audio69647 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMediaMetadata(MediaMetadata mediaMetadata) {
        // Dialog 3 is removed before dialog 2 is shown.
        audio.removeDialog(3);
        Audio69647.resetTrackInfo(audio);

        audio.trackDescription = item.getTitle();
        // A null result clears title, artist and album so a previous track's values do not remain.
        if (mediaMetadata != null) {
            audio.metaTitle = mediaMetadata.getTitle();
            audio.metaArtist = mediaMetadata.getArtist();
            audio.metaAlbum = mediaMetadata.getAlbum();
        } else {
            audio.metaTitle = "";
            audio.metaArtist = "";
            audio.metaAlbum = "";
        }
        // File metadata carries no stream statistics, so the details are cleared.
        audio.metadataDetails = "";
        audio.trackGenre = item.getGenre();
        Audio69647.updateInfoViews(audio);
        audio.infoDialogShown = true;
        Audio69647.prepareInfoDialog(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
