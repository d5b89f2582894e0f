/*
 * Each setter stores one tag and returns the builder so calls can be chained; build passes the six
 * values to MediaMetadata in title, artist, album, year, duration, genre order.
 */
package com.garvario.aghanisaudi2016;

/**
 * Collects the tags read from an audio file and builds its MediaMetadata.
 */
final class MediaMetadataBuilder
{
	/**
	 * A tag that is never set stays null in the built metadata.
	 */
	private String title;

	private String artist;

	private String album;

	private String year;

	private String duration;

	private String genre;

	MediaMetadataBuilder title(String value)
	{
		this.title = value;
		return this;
	}

	MediaMetadataBuilder artist(String value)
	{
		this.artist = value;
		return this;
	}

	MediaMetadataBuilder album(String value)
	{
		this.album = value;
		return this;
	}

	MediaMetadataBuilder year(String value)
	{
		this.year = value;
		return this;
	}

	MediaMetadataBuilder duration(String value)
	{
		this.duration = value;
		return this;
	}

	MediaMetadataBuilder genre(String value)
	{
		this.genre = value;
		return this;
	}

	MediaMetadata build()
	{
		return new MediaMetadata(title, artist, album, year, duration, genre);
	}
}
