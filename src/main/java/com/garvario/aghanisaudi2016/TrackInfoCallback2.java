/*
 * Turns stream metadata into the Audio69619 track-info dialog. It removes dialog 3, resets the
 * fields, builds the title and a stream status block, binds them and shows dialog 2. Artist, album
 * and year are blank on every path, and the description comes from the item.
 */
package com.garvario.aghanisaudi2016;

final class TrackInfoCallback2 implements MetadataListener {
	final Audio69619 activity;
	final AudioItem item;

	TrackInfoCallback2(Audio69619 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		activity.removeDialog(3);
		Audio69619.resetTrackInfo(activity);
		// A null result, or the shared empty instance (compared by reference), falls back to the
		// plain item title with an empty stream block.
		if(metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// With a song title the result is the item title, a blank line, then the song, e.g.
			// Station + separator + separator + Song.
			if(metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + separator + separator
						+ metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}

			// Builds five lines joined by the platform line separator, with none trailing: online
			// or offline (status 0 is offline), current and unique listeners, peak, max and
			// bitrate.
			StringBuilder info = (new StringBuilder()).append(metadata
					.getStatus() != 0 ? activity.getString(R.string
					.metadata_status_online) : activity.getString(R.string
					.metadata_status_offline)).append(separator);
			Audio69619 owner = activity;
			Object[] args = new Object[]
					{Integer.valueOf(metadata.getCurrentListeners()), Integer
							.valueOf(metadata.getUniqueListeners())
					};
			String line = owner.getString(R.string.metadata_current_listeners, args);
			info = info.append(line).append(separator);
			owner = activity;
			args = new Object[]{Integer.valueOf(metadata.getPeakListeners())};
			line = owner.getString(R.string.metadata_peak_listeners, args);

			info = info.append(line).append(separator);
			owner = activity;
			args = new Object[]{Integer.valueOf(metadata.getMaxListeners())};
			line = owner.getString(R.string.metadata_max_listeners, args);

			info = info.append(line).append(separator);
			owner = activity;
			args = new Object[]{Integer.valueOf(metadata.getBitrate())};
			line = owner.getString(R.string.metadata_bitrate, args);

			// The last line is appended without a separator, so the block ends right after the
			// bitrate.
			activity.trackInfoShoutcast = info.append(line).toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		Audio69619.bindTrackInfo(activity);
		activity.showingTrackInfo = true;
		Audio69619.updateTrackInfoDialog(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
