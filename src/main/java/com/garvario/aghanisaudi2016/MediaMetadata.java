package com.garvario.aghanisaudi2016;

/**
 * The displayable information contained in an audio file. A value is null when its tag is absent.
 * <p/>
 * Built with MediaMetadataBuilder.
 */
public final class MediaMetadata
{
	/**
	 * One shared instance, handed out for every file that cannot be read. Its values are empty
	 * strings, not null.
	 */
	private static final MediaMetadata EMPTY = new MediaMetadata("", "", "", "", "", "");

	private final String title;

	private final String artist;

	private final String album;

	private final String year;

	private final String duration;

	private final String genre;

	/**
	 * Package-private: outside the package, metadata comes only from MediaMetadataBuilder or
	 * empty().
	 */
	MediaMetadata(String title, String artist, String album, String year, String duration, String genre)
	{
		super();
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/**
	 * @return the shared metadata with all values empty, used when a file cannot be read.
	 */
	public static MediaMetadata empty()
	{
		return EMPTY;
	}

	public String getTitle()
	{
		return title;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getYear()
	{
		return year;
	}

	public String getDuration()
	{
		return duration;
	}

	public String getGenre()
	{
		return genre;
	}
}
