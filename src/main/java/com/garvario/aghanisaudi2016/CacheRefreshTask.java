package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles each playlist item's cache state with download validity and current playback; the
 * result tells whether the list needs a redraw.
 */
final class CacheRefreshTask extends AsyncTask
{
	/**
	 * This must be set before execution; it is read without a null check.
	 */
	Audio69575 activity;

	protected final Object doInBackground(Object[] array)
	{
		boolean updated = false;

		// Short-circuit if there's no transient playlist or service.
		if ((activity.playlist == null) || (activity.audioCacheService == null)) { return (activity.playlist != null) ? new Boolean(
				activity.audioCacheService != null)
				: new Boolean(false); }

		// Network state is read once, so the whole pass uses a single snapshot.
		final boolean networkAvailable = NetworkUtils.isNetworkAvailable(activity);
		final boolean preloadAllowed = NetworkUtils.isDownloadAllowed(activity);
		AudioItem serviceItem;
		AudioItem item = null;
		boolean sameItem, usesServicePlaylist = false;

		// If there's a running service, use it to get some information.
		if (activity.audioService != null)
		{
			// If this is the service's queue, compare the current item
			// and related state.
			usesServicePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
			// When the playlists differ, an empty item is used so that no entry matches the
			// current item.
			if (usesServicePlaylist == true) serviceItem = activity.audioService.getCurrentItem();
			else serviceItem = AudioItem.empty();

			// Get the size of the transient queue.
			int limit = activity.playlist.size();

			// Cancellation is checked on every item, so a cancelled pass can stop partway through.
			for (int i = 0; (i < limit) && (isCancelled() == false); i++)
			{
				item = activity.playlist.getItem(i);
				if (item != null)
				{
					// Get the key for the item at the current index.
					final String itemKey = item.getUri();
					sameItem = usesServicePlaylist && item.isSameAs(serviceItem);

					// Update the queued/downloaded state.
					if (activity.audioCacheService.hasItem(itemKey))
					{
						// Mark a download that is no longer valid as not downloaded.
						CacheItem cacheItem = activity.audioCacheService.getItem(itemKey);
						if (cacheItem.isDownloaded())
						{
							// Without a network connection every download counts as invalid, so
							// all are cleared as not downloaded.
							boolean isValid = networkAvailable && activity.isCached(itemKey);

							if (!isValid)
							{
								activity.audioCacheService.setDownloaded(itemKey, false);
								updated = true;
							}
						}

						// On a network that allows preloading, download queued items.
						CacheState state = cacheItem.getState();
						// Queued items are only fetched when remote and downloadable; local items
						// are never downloaded.
						if (preloadAllowed && (state == CacheState.QUEUED))
						{
							if (item.isDownloadable() && !item.isAsset())
							{
								activity.audioCacheService.download(item.getUri(), false, false);
							}
						}
						else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
						{
							// An item marked PLAYING or STREAMING that isn't the service's
							// current item is stopped.
							if (!usesServicePlaylist || !sameItem)
							{
								activity.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
								updated = true;
							}

						}
					}

					// This runs after the stop reset, so the current item ends with its live state
					// even when the item was not cached.
					if (usesServicePlaylist && sameItem)
					{
						// If we're playing the current item, we'll need to update the cache
						if (activity.audioService.isPlaying())
						{
							if (activity.audioService.isStreaming())
							{
								activity.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
								updated = true;
							}
							else
							{
								activity.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
								updated = true;
							}
						}
						else if (activity.audioService.isPaused() == true)
						{
							activity.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
							updated = true;
						}
					}
				}
			}
		}
		else
		{
			// Without a playback service only the download state is checked.
			int limit = activity.playlist.size();
			// Without a playback service, playing states are left as they are; only downloads are
			// rechecked.
			for (int i = 0; (i < limit) && !isCancelled(); i++)
			{
				item = activity.playlist.getItem(i);
				if (item != null)
				{
					// Get the key for the item at the current index.
					final String itemKey = item.getUri();

					// Update the downloaded state.
					if (activity.audioCacheService.hasItem(itemKey))
					{
						// Mark a download that is no longer valid as not downloaded.
						CacheItem cacheItem = activity.audioCacheService.getItem(itemKey);
						
						if (cacheItem.isDownloaded())
						{
							boolean isValid = networkAvailable && activity.isCached(itemKey);
							if (!isValid)
							{
								activity.audioCacheService.setDownloaded(itemKey, false);
								updated = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(updated);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object result)
	{
		final Boolean shouldUpdate = (Boolean) result;
		// Unboxing is safe because doInBackground always returns a non-null Boolean.
		if (!isCancelled() && shouldUpdate)
		{
			// Automatically refresh the list with any cache changes.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
}
