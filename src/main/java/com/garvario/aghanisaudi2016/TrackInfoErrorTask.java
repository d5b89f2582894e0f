/*
 * Fallback when track info cannot be read on the Audio69577 screen. It removes dialog 3 and clears
 * the pending task and item. Then it fills the track-info fields with only the item's title and
 * description, resets the scroll, sets showingTrackInfo, shows dialog 2 and logs an error event.
 */
package com.garvario.aghanisaudi2016;

final class TrackInfoErrorTask implements Runnable {
    final Audio69577 audio;
    
    final AudioItem item;

    TrackInfoErrorTask(final Audio69577 audio, final AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio69577.clearInfoTask(this.audio);
        Audio69577.clearTrackInfoItem(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio69577.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
