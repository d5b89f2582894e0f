/*
 * Receives media metadata for one item, closes dialog 3, fills the activity's info fields from the
 * item and the metadata, then opens dialog 2. A null result leaves artist, album and year empty,
 * and the shoutcast field is always empty on this path.
 */
package com.garvario.aghanisaudi2016;

final class LegacyShowTrackInfoCallback implements MediaMetadataListener2 {

  final Audio69763 audio;
  final AudioItem item;

  LegacyShowTrackInfoCallback(final Audio69763 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override public final void onMediaMetadata(final MediaMetadata result) {
    audio.removeDialog(3);

    Audio69763.clearInfoItem(audio);

    audio.infoTitle = item.getTitle();

    if (result != null) {
      audio.infoArtist = result.getArtist();
      audio.infoAlbum = result.getAlbum();
      audio.infoYear = result.getYear();
    }
    else {
      audio.infoArtist = "";
      audio.infoAlbum = "";
      audio.infoYear = "";
    }

    audio.infoShoutcast = "";

    audio.infoDescription = item.getDescription();

    Audio69763.resetInfoScroll(audio);

    audio.showingTrackInfo = true;

    Audio69763.clearInfoTask(audio);

    // showingTrackInfo and every info field are set before showDialog(2), so the dialog reads
    // complete values.
    audio.showDialog(2);

    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }

}
