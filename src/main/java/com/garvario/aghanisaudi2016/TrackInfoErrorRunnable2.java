/*
 * Error path for track info: closes dialog 3, clears the pending item and info task, and opens
 * dialog 2 with only the item's title and description filled in and every other field empty.
 */
package com.garvario.aghanisaudi2016;

final class TrackInfoErrorRunnable2 implements Runnable {

  final Audio69644 audio;
  final AudioItem item;

  TrackInfoErrorRunnable2(final Audio69644 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override public final void run() {
    audio.removeDialog(3);

    audio.clearPendingItem();

    audio.clearInfoTask();

    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();

    audio.resetTrackInfoScroll();

    audio.showingTrackInfo = true;

    audio.showDialog(2);

    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
