/*
 * Does the same as the Audio69637 stream listener for an Audio69631 owner. It removes dialog 3,
 * clears the info item, builds the title and status text from the stream metadata or falls back to
 * the bare title, blanks artist, album and year, then clears the info task and shows dialog 2.
 */
package com.garvario.aghanisaudi2016;

final class ShoutcastMetadataListenerAlt
    implements MetadataListener
{

    ShoutcastMetadataListenerAlt(Audio69631 audio69639, AudioItem audioitem)
    {
        this.owner = audio69639;
        this.item = audioitem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata streammetadata)
    {
        owner.removeDialog(3);
        Audio69631.clearInfoItem(owner);
        // Null and the shared empty() instance both mean no metadata; any other instance, even one
        // with blank fields, goes to the else branch.
        if(streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        } else
        {
            // For example, item title A and song title B give A, two line separators, then B; an
            // empty song title keeps just A.
            String s = System.getProperty("line.separator");
            if(streammetadata.getSongTitle().length() > 0)
                owner.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            else
                owner.trackInfoTitle = item.getTitle();
            String status;
            // A status of 0 reads as offline and any other value as online.
            if(streammetadata.getStatus() != 0)
                status = owner.getString(R.string.metadata_status_online);
            else
                status = owner.getString(R.string.metadata_status_offline);
            // This builds five lines: status, current and unique listeners, peak, max, and
            // bitrate, each filled from a resource format string with boxed integers.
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
        // The scroll reset comes before showDialog(2), so it is in place when the dialog builds.
        Audio69631.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        Audio69631.clearInfoTask(owner);
        owner.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }

    final Audio69631 owner;
    final AudioItem item;
}
