/*
 * Receives media metadata for one item, closes dialog 3, fills the activity's track info fields
 * from the item and the metadata, then opens dialog 2. A null result leaves artist, album and year
 * empty, and the shoutcast field is always empty on this path.
 */
package com.garvario.aghanisaudi2016;

final class ShowTrackInfoCallback implements MediaMetadataListener2 {

  final Audio69644 audio;
  final AudioItem item;

  ShowTrackInfoCallback(final Audio69644 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override public final void onMediaMetadata(final MediaMetadata result) {
    audio.removeDialog(3);

    audio.clearPendingItem();

    audio.trackInfoTitle = item.getTitle();

    if (result != null) {
      audio.trackInfoArtist = result.getArtist();
      audio.trackInfoAlbum = result.getAlbum();
      audio.trackInfoYear = result.getYear();
    }
    else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }

    audio.trackInfoShoutcast = "";

    audio.trackInfoDescription = item.getDescription();

    audio.resetTrackInfoScroll();

    audio.showingTrackInfo = true;

    audio.clearInfoTask();

    // All track info fields and showingTrackInfo are set before showDialog(2), so the dialog reads
    // complete values.
    audio.showDialog(2);

    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }

}
