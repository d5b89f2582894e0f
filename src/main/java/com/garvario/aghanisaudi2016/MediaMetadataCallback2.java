/*
 * Turns a media metadata result for an Audio69631 item into the track info dialog. Dialog 3 is
 * removed; title and description come from the item and year, artist and album from the metadata.
 * Dialog 2 is shown with the scroll position reset.
 */
package com.garvario.aghanisaudi2016;

final class MediaMetadataCallback2 implements MediaMetadataListener2 {
    final Audio69631 audio;
    final AudioItem item;

    MediaMetadataCallback2(Audio69631 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMediaMetadata(MediaMetadata mediaMetadata) {
        audio.removeDialog(3);
        Audio69631.clearInfoItem(audio);

        audio.trackInfoTitle = item.getTitle();
        // A null result clears year, artist and album so a previous track's values do not remain.
        if (mediaMetadata != null) {
            audio.trackInfoYear = mediaMetadata.getYear();
            audio.trackInfoArtist = mediaMetadata.getArtist();
            audio.trackInfoAlbum = mediaMetadata.getAlbum();
        } else {
            audio.trackInfoYear = "";
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio69631.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        // The info task is cleared only after the fields are filled, whereas the item reference
        // was cleared first.
        Audio69631.clearInfoTask(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
