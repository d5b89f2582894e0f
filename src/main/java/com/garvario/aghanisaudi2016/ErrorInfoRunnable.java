/*
 * Clears dialog 3 and the pending info task, then shows the track info dialog with only the item's
 * title and description and the other fields blanked.
 */
package com.garvario.aghanisaudi2016;

final class ErrorInfoRunnable implements Runnable
{
	final Audio69575 activity;

	final AudioItem item;

	ErrorInfoRunnable(Audio69575 audio69575, AudioItem audioItem)
	{
		super();
		this.activity = audio69575;
		this.item = audioItem;
	}

	public final void run()
	{
		activity.removeDialog(3);
		activity.infoTask = null;

		activity.trackInfoItem = null;

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		// The scroll is reset to the top so the new text doesn't open at an old offset.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
