/*
 * Shows dialog 2 with only the item's title and description, blanking artist, album, year and
 * stream text, and logs an analytics event tagged as an AssetFileDescriptor error.
 */
package com.garvario.aghanisaudi2016;

final class TrackInfoErrorRunnable
    implements Runnable
{

    TrackInfoErrorRunnable(Audio69637 audio69637, AudioItem audioitem)
    {
        this.owner = audio69637;
        this.item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audio69637.clearPendingItem(owner);
        // Unlike the metadata listeners, this runs clearInfoTask before the fields are filled.
        Audio69637.clearInfoTask(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // The scroll position is reset before the dialog opens, as in the metadata listeners.
        Audio69637.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Audio69637 owner;
    final AudioItem item;
}
