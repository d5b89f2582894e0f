package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the status of a live SHOUTcast stream in a background thread.
 * <p/>
 * The status is read from the server's 7.html page, whose body is
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 */
public final class RemoteTrackInfoTask extends AsyncTask<String, Integer, StreamMetadata> implements Cancellable
{
	private static final String STATUS_PAGE = "/7.html";

	// SHOUTcast v1 servers send the audio stream instead of the status page to clients that are not browsers.
	private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android)";

	/**
	 * Applies to both the connect and the read, so a silent server ends the task after 10 s each
	 * instead of holding it.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	private MetadataListener callback;

	/**
	 * Creates a new instance of this class with the specified listener to be notified when the status is loaded.
	 * 
	 * @param listener the listener to notify when the status is loaded.
	 */
	public RemoteTrackInfoTask(MetadataListener listener)
	{
		super();
		this.callback = listener;
	}

	/**
	 * Loads the status page of the server of a stream.
	 * 
	 * @param params the URL of the stream
	 * @return StreamMetadata
	 */
	private static StreamMetadata loadMetadata(String... params)
	{
		// A null URL skips the request and yields the empty status.
		if (params[0] != null)
		{
			HttpURLConnection connection = null;
			try
			{
				// The status page sits at the root of the server that sends the stream.
				URL streamUrl = new URL(params[0]);
				URL statusUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), STATUS_PAGE);
				connection = (HttpURLConnection) statusUrl.openConnection();
				connection.setRequestProperty("User-Agent", USER_AGENT);
				connection.setConnectTimeout(TIMEOUT_MILLIS);
				connection.setReadTimeout(TIMEOUT_MILLIS);
				// Any answer other than 200 yields the empty status.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					return parseStatus(readBody(connection.getInputStream()));
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
			catch (RuntimeException rte)
			{
				// For example, a non-HTTP URL, whose connection fails the HttpURLConnection cast.
				rte.printStackTrace();
			}
			finally
			{
				if (connection != null) connection.disconnect();
			}
		}

		// Reached on a null URL, an unreachable server or an error answer, so callers receive
		// the empty status rather than null.
		return StreamMetadata.empty();
	}

	private static String readBody(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				body.write(buffer, 0, count);
			}
			return body.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Reads the seven values of a status page. The song title is the last value and may itself
	 * contain commas, so the body is split into at most seven parts.
	 */
	private static StreamMetadata parseStatus(String page)
	{
		// Example: "<html><body>5,1,12,100,8,128,Artist - Song, Live</body></html>" loses its
		// tags, and the limit of 7 keeps "Artist - Song, Live" whole.
		String[] values = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		// A body with fewer than seven values yields the empty status.
		if (values.length < 7) return StreamMetadata.empty();
		return new StreamMetadata(parseInt(values[0]), parseInt(values[1]), parseInt(values[2]), parseInt(values[3]),
				parseInt(values[4]), parseInt(values[5]), values[6].trim());
	}

	private static int parseInt(String value)
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException nfe)
		{
			// A non-numeric field counts as 0 instead of discarding the whole status.
			return 0;
		}
	}

	@Override
	protected final StreamMetadata doInBackground(String... params)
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
	protected final void onPostExecute(StreamMetadata result)
	{
		// AsyncTask calls onCancelled instead of this after a cancel; the checks cover a listener
		// already dropped.
		if (isCancelled() == false && callback != null) callback.onStreamMetadata(result);
	}
}
