/*
 * Fills the owner's track-info fields from stream metadata for one item and shows dialog 2. With
 * no metadata it keeps only the item title. Otherwise it appends the song title and builds a
 * multi-line status text from the online state, listener counts and bitrate. Artist, album and
 * year are always blanked.
 */
package com.garvario.aghanisaudi2016;

final class ShoutcastMetadataListener
	implements MetadataListener
{
	
	ShoutcastMetadataListener(Audio69637 p69637, AudioItem p69637item)
	{	
		this.owner = p69637;
		this.item = p69637item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata streammetadata)
	{
		owner.removeDialog(3);
		Audio69637.clearPendingItem(owner);
		// empty() is compared by identity, so only that exact instance counts as no metadata.
		if(streammetadata == null || streammetadata == StreamMetadata.empty())
		{
			owner.trackInfoTitle = item.getTitle();
			owner.trackInfoShoutcast = "";
		} else
		{
			// Lines are joined with the platform line separator; a title Radio with song Tune
			// gives Radio, two separators, then Tune, so one blank line sits between them.
			String s = System.getProperty("line.separator");
			if(streammetadata.getSongTitle().length() > 0)
				owner.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(s).append(s).append(streammetadata.getSongTitle()).toString();
			else
				owner.trackInfoTitle = item.getTitle();
			String status;
			// Any non-zero status counts as online.
			if(streammetadata.getStatus() != 0)
				status = owner.getString(R.string.metadata_status_online);
			else
				status = owner.getString(R.string.metadata_status_offline);
			// Each line comes from a format string resource: current and unique listeners share
			// the first line after the status, then peak listeners, max listeners and bitrate each
			// get their own line.
			owner.trackInfoShoutcast = (new StringBuilder(String.valueOf(status))).append(s).append(owner.getString(R.string.metadata_current_listeners, new Object[] {
				Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
			})).append(s).append(owner.getString(R.string.metadata_peak_listeners, new Object[] {
				Integer.valueOf(streammetadata.getPeakListeners())
			})).append(s).append(owner.getString(R.string.metadata_max_listeners, new Object[] {
				Integer.valueOf(streammetadata.getMaxListeners())
			})).append(s).append(owner.getString(R.string.metadata_bitrate, new Object[] {
				Integer.valueOf(streammetadata.getBitrate())
			})).toString();
		}
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoDescription = item.getDescription();
		Audio69637.resetTrackInfoScroll(owner);
		owner.showingTrackInfo = true;
		// The info task is cleared only after every field is filled, just before the dialog opens.
		Audio69637.clearInfoTask(owner);
		owner.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

	final Audio69637 owner;
	
	final AudioItem item;
}
