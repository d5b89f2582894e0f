/*
 * Error path for track info: closes dialog 3, clears the pending item and task, and opens dialog 2
 * showing only the item's title and description, with every other field empty.
 */
package com.garvario.aghanisaudi2016;

final class LegacyTrackInfoErrorRunnable implements Runnable {

  final Audio69763 audio;
  final AudioItem item;

  LegacyTrackInfoErrorRunnable(final Audio69763 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override public final void run() {
    audio.removeDialog(3);

    Audio69763.clearInfoItem(audio);

    Audio69763.clearInfoTask(audio);

    audio.infoTitle = item.getTitle();
    audio.infoArtist = "";
    audio.infoAlbum = "";
    audio.infoYear = "";
    audio.infoShoutcast = "";
    audio.infoDescription = item.getDescription();

    Audio69763.resetInfoScroll(audio);

    audio.showingTrackInfo = true;

    audio.showDialog(2);

    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
