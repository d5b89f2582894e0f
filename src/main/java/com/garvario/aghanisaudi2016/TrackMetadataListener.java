/*
 * Handles media metadata for one item on the Audio69585 screen. It removes dialog 3, clears the
 * pending task and takes artist, album and year from the result, or blanks them when the result is
 * null. It then empties the shoutcast text, resets the scroll, sets showingTrackInfo, clears the
 * pending item, shows dialog 2 and logs the event.
 */
package com.garvario.aghanisaudi2016;

final class TrackMetadataListener implements MediaMetadataListener2 {
    final Audio69585 audio;
    
    final AudioItem item;

    TrackMetadataListener(final Audio69585 audio, final AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMediaMetadata(final MediaMetadata result) {
        this.audio.removeDialog(3);
        Audio69585.clearInfoTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        if (result != null) {
            this.audio.trackInfoArtist = result.getArtist();
            this.audio.trackInfoAlbum = result.getAlbum();
            this.audio.trackInfoYear = result.getYear();
        }
        else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio69585.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        Audio69585.clearTrackInfoItem(this.audio);
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
