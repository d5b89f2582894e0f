/*
 * Fallback when track info cannot be read on the Audio69585 screen. It removes dialog 3 and clears
 * the pending task and item. Then it sets only the item's title and description, blanks the other
 * fields, resets the scroll, shows dialog 2 with showingTrackInfo set and logs an error event.
 */
package com.garvario.aghanisaudi2016;

final class TrackInfoFailureRunnable implements Runnable {
    final Audio69585 audio;
    
    final AudioItem item;

    TrackInfoFailureRunnable(final Audio69585 audio, final AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio69585.clearInfoTask(this.audio);
        Audio69585.clearTrackInfoItem(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio69585.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
