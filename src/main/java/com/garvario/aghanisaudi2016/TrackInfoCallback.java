/*
 * Handles media metadata for one item on the Audio69577 screen. It removes dialog 3, clears the
 * pending info task and fills title, artist, album and year from the result, using blanks when the
 * result is null. It then resets the scroll, sets showingTrackInfo, shows dialog 2 and logs the
 * event. The shoutcast field is always emptied here.
 */
package com.garvario.aghanisaudi2016;

final class TrackInfoCallback implements MediaMetadataListener2 {
    final Audio69577 audio;
    
    final AudioItem item;

    TrackInfoCallback(final Audio69577 audio, final AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMediaMetadata(final MediaMetadata result) {
        this.audio.removeDialog(3);
        Audio69577.clearInfoTask(this.audio);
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
        Audio69577.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        Audio69577.clearTrackInfoItem(this.audio);
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
