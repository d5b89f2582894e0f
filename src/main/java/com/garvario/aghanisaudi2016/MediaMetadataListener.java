/*
 * Fills the owner's track-info fields from media metadata for one item and opens dialog 2. It
 * removes dialog 3 and clears the pending item first, takes the title and description from the
 * item and the artist, album and year from the metadata, then sets showingTrackInfo, clears the
 * info task and shows the dialog.
 */
package com.garvario.aghanisaudi2016;

final class MediaMetadataListener
    implements MediaMetadataListener2
{

    MediaMetadataListener(Audio69637 audio69637, AudioItem audioitem)
    {
        this.owner = audio69637;
        this.item = audioitem;
    }

    @Override
    public final void onMediaMetadata(MediaMetadata mediametadata)
    {
        owner.removeDialog(3);
        Audio69637.clearPendingItem(owner);
        owner.trackInfoTitle = item.getTitle();
        // If the metadata is null, artist, album and year become empty strings rather than null.
        if(mediametadata != null)
        {
            owner.trackInfoArtist = mediametadata.getArtist();
            owner.trackInfoAlbum = mediametadata.getAlbum();
            owner.trackInfoYear = mediametadata.getYear();
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Media metadata carries no stream status, so the shoutcast text is always blanked here.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio69637.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        Audio69637.clearInfoTask(owner);
        owner.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    final Audio69637 owner;
    final AudioItem item;
}
