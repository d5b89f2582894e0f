/*
 * Turns a stream metadata result for an item into Audio69762's track info fields, then removes
 * dialog 3 and shows dialog 2. With metadata, the song title follows the item title after a blank
 * line, and a multi-line listener summary is built. Without metadata only the item title is used.
 * The pending item and info task are cleared, the scroll position is set to 0 and an analytics
 * event is logged.
 */
package com.garvario.aghanisaudi2016;

final class StreamMetadataCallback2 implements MetadataListener {
    final Audio69762 audio;
    final AudioItem item;

    StreamMetadataCallback2(Audio69762 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata meta) {
        audio.removeDialog(3);
        audio.mPendingTrackItem = null;
        // Because != compares references, only the exact object returned by empty() is treated
        // like null; any other object takes the metadata path.
        if ((meta != null) && (meta != StreamMetadata.empty())) {
            // Lines are joined with the platform separator: for the item title Radio and the song
            // Song, the title becomes Radio, two separators, then Song.
            String newline = System.getProperty("line.separator");
            if (meta.getSongTitle().length() > 0) {
                audio.mTrackInfoTitle = (item.getTitle() + newline + newline + meta.getSongTitle());
            } else {
                audio.mTrackInfoTitle = item.getTitle();
            }
            // A status of 0 selects the offline string and any other value the online one. The
            // remaining lines format current and unique listeners, peak, maximum and bitrate
            // through string resources.
            audio.mTrackInfoShoutcast = (((meta.getStatus() != 0) ? audio.getString(R.string.metadata_status_online) :
                            audio.getString(R.string.metadata_status_offline)) + newline +
                    audio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())}) + newline +
                    audio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(meta.getPeakListeners())}) + newline +
                    audio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(meta.getMaxListeners())}) + newline +
                    audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(meta.getBitrate())}));
        } else {
            audio.mTrackInfoTitle = item.getTitle();
            audio.mTrackInfoShoutcast = "";
        }
        // Stream metadata has no year, artist or album, so those fields are cleared to avoid
        // showing a previous track's values.
        audio.mTrackInfoYear = "";
        audio.mTrackInfoArtist = "";
        audio.mTrackInfoAlbum = "";
        audio.mTrackInfoDescription = item.getDescription();
        audio.mTrackInfoScrollY = 0;
        audio.mShowingTrackInfo = true;
        audio.mInfoTask = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
