/*
 * Builds track info for a stream from its metadata and opens dialog 2. With metadata, the title
 * gains the current song after a blank line. The shoutcast text lists status, listeners, peak,
 * maximum and bitrate, one per line. Without metadata, only the item's title is used.
 */
package com.garvario.aghanisaudi2016;

final class MetadataCallback2 implements MetadataListener {

  final Audio69644 audio;
  final AudioItem item;

  MetadataCallback2(final Audio69644 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override public final void onStreamMetadata(final StreamMetadata result) {
    audio.removeDialog(3);

    audio.clearPendingItem();

    // Both null and the shared empty instance count as no metadata.
    if (result != null && result != StreamMetadata.empty()) {
      final String separator = System.getProperty("line.separator");

      // Example: item title T and song S give T, a blank line, then S; an empty song title leaves
      // just T.
      if (result.getSongTitle().length() > 0) {
        audio.trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
      }
      else {
        audio.trackInfoTitle = item.getTitle();
      }

      // A status of 0 selects the offline text and any other value selects online; the listeners
      // line is formatted with two values, current and unique.
      audio.trackInfoShoutcast =
          (result.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
              : audio.getString(R.string.metadata_status_offline)) + separator + audio.getString(
              R.string.metadata_current_listeners, result.getCurrentListeners(),
              result.getUniqueListeners()) + separator
              + audio.getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + separator
              + audio.getString(R.string.metadata_max_listeners, result.getMaxListeners()) + separator
              + audio.getString(R.string.metadata_bitrate, result.getBitrate());
    }
    else {
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoShoutcast = "";
    }

    // Streams carry no artist, album or year, so these are always cleared.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoDescription = item.getDescription();

    audio.resetTrackInfoScroll();

    audio.showingTrackInfo = true;

    audio.clearInfoTask();

    audio.showDialog(2);

    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }

}
