/*
 * Turns stream metadata for one audio item into the activity's track info text, then replaces
 * dialog 3 with dialog 2 and records the event.
 */
package com.garvario.aghanisaudi2016;

/**
 * Handles MetadataListener responses relaying track info.
 */
final class TrackInfoStreamListener implements MetadataListener
{
	final Audio69575 activity;

	final AudioItem item;

	TrackInfoStreamListener(Audio69575 context, AudioItem audioItem)
	{
		super();
		this.activity = context;
		this.item = audioItem;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata result)
	{
		activity.removeDialog(3);
		activity.infoTask = null;

		// If we have metadata, use it
		if (result != null && result != StreamMetadata.empty())
		{
			final String EOL = System.getProperty("line.separator");
			// Example: a song title "Live" gives the item title, two line separators and "Live".
			// An empty song title leaves the bare item title.
			String titleSuffix = (result.getSongTitle().length() > 0) ? EOL + EOL + result.getSongTitle() : "";
			activity.trackInfoTitle = item.getTitle() + titleSuffix;
			// A nonzero status picks the online string. Four more lines follow: current listeners,
			// peak, maximum and bitrate.
			activity.trackInfoShoutcast = ((result.getStatus() != 0) ? activity
					.getString(R.string.metadata_status_online) : activity
					.getString(R.string.metadata_status_offline))
					+ EOL
					+ activity.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners())
					+ EOL
					+ activity.getString(R.string.metadata_peak_listeners, result.getPeakListeners())
					+ EOL
					+ activity.getString(R.string.metadata_max_listeners, result.getMaxListeners())
					+ EOL
					+ activity.getString(R.string.metadata_bitrate, result.getBitrate());
		}
		else
		{
			// No stream metadata
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// This path supplies no artist, album or year, so these shared fields are blanked rather
		// than left over from an earlier track.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();

		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoItem = null;
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
