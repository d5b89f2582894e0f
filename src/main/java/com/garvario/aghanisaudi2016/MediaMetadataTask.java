package com.garvario.aghanisaudi2016;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Loads MediaMetadata for an item in a background thread.
 * <p/>
 * MediaMetadata tells us the displayable information contained in an audio file.
 */
public final class MediaMetadataTask extends AsyncTask<AssetFileDescriptor, Integer, MediaMetadata> implements Cancellable
{
	private MediaMetadataListener2 callback;

	/**
	 * Creates a new instance of this class with the specified listener to be notified when the info is loaded.
	 * 
	 * @param listener the listener to notify when the info is loaded.
	 */
	public MediaMetadataTask(MediaMetadataListener2 listener)
	{
		super();
		this.callback = listener;
	}

	/**
	 * Loads the audio info from a data source.
	 * 
	 * @param params AssetFileDescriptor
	 * @return MediaMetadata
	 */
	private static MediaMetadata loadMetadata(AssetFileDescriptor... params)
	{
		// Load the media metadata
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		// Only the first descriptor is read; any further ones are ignored, and a null first entry
		// falls straight through to the empty result.
		if (params[0] != null)
		{
			try
			{
				// Convert descriptor to media metadata
				AssetFileDescriptor descriptor = params[0];
				retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
						descriptor.getLength());
				return readTags(retriever);
			}
			catch (IllegalArgumentException iae)
			{
				iae.printStackTrace();
			}
			catch (RuntimeException rte)
			{
				rte.printStackTrace();
			}
			finally
			{
				// The retriever is released on every path, including after the successful return
				// has been computed.
				try
				{
					retriever.release();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}

		// Reached on a null descriptor or after any runtime failure, so callers receive the empty
		// metadata rather than null.
		return MediaMetadata.empty();
	}

	/**
	 * Reads the displayable tags of the retriever's current data source.
	 * 
	 * @param retriever a retriever with its data source set
	 * @return MediaMetadata
	 */
	static MediaMetadata readTags(MediaMetadataRetriever retriever)
	{
		// When the artist tag is missing, the album artist is used instead, so the artist
		// field is null only when both tags are absent.
		return new MediaMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
				.artist((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ? retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
						: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
				.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
				.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
				.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
				.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
	}

	@Override
	protected final MediaMetadata doInBackground(AssetFileDescriptor... params)
	{
		return loadMetadata(params);
	}

	/**
	 * After cancellation the listener reference is dropped, so a late result cannot reach it even
	 * if onPostExecute still runs.
	 */
	@Override
	protected final void onCancelled()
	{
		// Drop the listener so it is no longer notified
		callback = null;
	}

	@Override
	protected final void onPostExecute(MediaMetadata result)
	{
		// Both checks are needed: cancellation may happen after the work finished, and the
		// listener may already be cleared.
		if (isCancelled() == false && callback != null) callback.onMediaMetadata(result);
	}
}
