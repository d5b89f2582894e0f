/*
 * Fills the activity's track-info fields for one item from stream metadata and shows dialog 2. It
 * first removes dialog 3 and ends the pending request. It then builds a title that places the
 * current song under the item title, and writes a multi-line summary of status, listener counts
 * and bitrate into trackInfoShoutcast. With null or empty metadata the summary is blank, and
 * artist, album and year are always blank here.
 */
package com.garvario.aghanisaudi2016;

final class StreamStatusHandler
        implements MetadataListener {

    @Override
    public final void onStreamMetadata(StreamMetadata streamMetadata) {
        activity.removeDialog(3);
        Audio69651.endTrackInfoRequest(activity);
        String statusItem;
    	statusItem = item.getTitle();
        // The check against StreamMetadata.empty() compares references.
        if ((streamMetadata != null) && (streamMetadata != StreamMetadata.empty())) {
        	String separator = System.getProperty("line.separator");
        	// Example: item title Radio and song Tune give Radio, a blank line, then Tune. An
        	// empty song title keeps the item title alone.
        	if (streamMetadata.getSongTitle().length() > 0) 
        		statusItem = item.getTitle() + separator + separator + streamMetadata.getSongTitle();
        	StringBuilder shoutcastInfo = new StringBuilder();
        	// A status of 0 reads as offline, and any other value as online. Each summary line
        	// except the bitrate ends with the system line separator.
        	shoutcastInfo.append((streamMetadata.getStatus() != 0)?activity.getString(R.string.metadata_status_online):activity.getString(R.string.metadata_status_offline)).append(separator);
        	shoutcastInfo.append(activity.getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners())).append(separator);
        	shoutcastInfo.append(activity.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners())).append(separator);
        	shoutcastInfo.append(activity.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners())).append(separator);
        	shoutcastInfo.append(activity.getString(R.string.metadata_bitrate, streamMetadata.getBitrate()));
            activity.trackInfoShoutcast = shoutcastInfo.toString();
        } else {
        	activity.trackInfoShoutcast = "";
        }
        activity.trackInfoTitle = statusItem;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio69651.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        Audio69651.clearTrackInfoTask(activity);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }

    StreamStatusHandler(Audio69651 activity,AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    final Audio69651 activity;
    final AudioItem item;
}
