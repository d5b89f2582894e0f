package com.garvario.aghanisaudi2016;

/**
 * The status of a SHOUTcast stream, as given by its 7.html page:
 * current listeners, stream status, peak listeners, max listeners, unique listeners, bitrate and song title.
 */
public final class StreamMetadata
{
	/**
	 * Shared by empty(). All counts are zero and the title is "", so it can be read like any
	 * status without null checks.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;

	private final int status;

	private final int peakListeners;

	private final int maxListeners;

	private final int uniqueListeners;

	private final int bitrate;

	private final String songTitle;

	/**
	 * Package-private, so instances are made only in this package. The values are stored as given.
	 */
	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
			int bitrate, String songTitle)
	{
		super();
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		// A null title is stored as "", which is what lets getSongTitle promise never to return
		// null.
		this.songTitle = (songTitle != null) ? songTitle : "";
	}

	/**
	 * @return the shared instance meaning "no status available"; callers compare against it by identity.
	 */
	public static StreamMetadata empty()
	{
		return EMPTY;
	}

	public int getCurrentListeners()
	{
		return currentListeners;
	}

	/**
	 * @return 1 when the stream source is connected, 0 when it is not.
	 */
	public int getStatus()
	{
		return status;
	}

	public int getPeakListeners()
	{
		return peakListeners;
	}

	public int getMaxListeners()
	{
		return maxListeners;
	}

	public int getUniqueListeners()
	{
		return uniqueListeners;
	}

	/**
	 * @return the bitrate in kbit/s.
	 */
	public int getBitrate()
	{
		return bitrate;
	}

	/**
	 * @return the title now playing, "" when there is none (never null).
	 */
	public String getSongTitle()
	{
		return songTitle;
	}
}
