package com.garvario.aghanisaudi2016;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Loads MediaMetadata for a remote (downloadable) audio file in a background thread.
 * <p/>
 * The tags are read from the file at its URL; the result goes to the same listener as MediaMetadataTask.
 */
public final class UrlInfoTask extends AsyncTask<String, Integer, MediaMetadata> implements Cancellable
{
	/**
	 * Not final, because onCancelled clears it so that a cancelled task does not call back.
	 */
	private MediaMetadataListener2 callback;

	/**
	 * Creates a new instance of this class with the specified listener to be notified when the info is loaded.
	 * 
	 * @param listener the listener to notify when the info is loaded.
	 */
	public UrlInfoTask(MediaMetadataListener2 listener)
	{
		super();
		this.callback = listener;
	}

	/**
	 * Loads the audio info from a URL.
	 * 
	 * @param params the URL of the file
	 * @return MediaMetadata
	 */
	private static MediaMetadata loadMetadata(String... params)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		if (params[0] != null)
		{
			try
			{
				// The header map is empty, so no extra HTTP headers are sent. The file is read
				// straight from its URL.
				retriever.setDataSource(params[0], new HashMap<String, String>());
				return MediaMetadataTask.readTags(retriever);
			}
			catch (RuntimeException rte)
			{
				// An unreachable or unreadable URL makes setDataSource or readTags throw. It is
				// logged here, and the empty metadata is returned below.
				rte.printStackTrace();
			}
			finally
			{
				try
				{
					// Runs on the success path too, after readTags has built its result, so the
					// retriever is freed whichever way the try ends.
					retriever.release();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}

		// Reached on a null URL or when the file cannot be read, so callers receive the empty
		// metadata rather than null.
		return MediaMetadata.empty();
	}

	@Override
	protected final MediaMetadata doInBackground(String... params)
	{
		return loadMetadata(params);
	}

	@Override
	protected final void onCancelled()
	{
		// Drop the listener so it is no longer notified
		callback = null;
	}

	@Override
	protected final void onPostExecute(MediaMetadata result)
	{
		// Only a task that is not cancelled and still has a listener reports. The result is never
		// null, because loadMetadata falls back to the empty metadata.
		if (isCancelled() == false && callback != null) callback.onMediaMetadata(result);
	}
}
