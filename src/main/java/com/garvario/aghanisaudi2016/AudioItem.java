package com.garvario.aghanisaudi2016;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a file name relative to the playlist folder (a bundled asset) or a URL
 * (a remote file or a live stream), with its title and description. The resource arrays carry no
 * album, artist or year, so those start empty.
 */
public class AudioItem implements Parcelable {

	/**
	 * Parcelable needs this static CREATOR to rebuild items from a Parcel.
	 */
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in);
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	private final String uri;
	private final String title;
	private final String album;
	private final String artist;
	private final String year;
	private final String description;
	private final SourceType sourceType;

	/**
	 * @param type a track-type value of the AudioNNNNN_track_types arrays ("asset", "file",
	 *            "stream" or "m3u")
	 */
	public AudioItem(String uri, String title, String description, String type) {
		this(uri, title, "", "", "", description, SourceType.parse(type));
	}

	private AudioItem(String uri, String title, String album, String artist, String year, String description,
			SourceType sourceType) {
		this.uri = uri;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.year = year;
		this.description = description;
		this.sourceType = sourceType;
	}

	/**
	 * Reads in the same order writeToParcel writes: six strings, then the SourceType name. The two
	 * methods must change together.
	 */
	private AudioItem(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
				SourceType.valueOf(in.readString()));
	}

	/** An item with no file and no text; it is the same as no real track. */
	public static AudioItem empty() {
		// All empty items are the same track as each other by isSameAs.
		return new AudioItem("", "", "", "", "", "", SourceType.ASSET);
	}

	/** Null-safe: two nulls are the same track, a null and an item are not. */
	public static boolean isSameTrack(AudioItem a, AudioItem b) {
		if (a == b) {
			return true;
		}
		return (a != null) && a.isSameAs(b);
	}

	public boolean isSameAs(AudioItem other) {
		// Compares the type and every field. Two items with the same URI but another title or
		// description are different tracks.
		return (other != null) && (sourceType == other.sourceType) && equal(uri, other.uri) && equal(title, other.title)
				&& equal(album, other.album) && equal(artist, other.artist) && equal(year, other.year)
				&& equal(description, other.description);
	}

	private static boolean equal(String a, String b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getYear() {
		return year;
	}

	public String getDescription() {
		return description;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	/** A bundled file, opened from the assets as folder + "/" + uri. */
	public boolean isAsset() {
		return sourceType == SourceType.ASSET;
	}

	/** A remote file that the audio cache may download. */
	public boolean isDownloadable() {
		return sourceType == SourceType.FILE;
	}

	/** Whether the URI is added to the now-playing and share text: true for a remote URL. */
	public boolean isUriShown() {
		return sourceType != SourceType.ASSET;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
		out.writeString(description);
		// Written by name and read back with valueOf. A renamed constant makes valueOf throw
		// IllegalArgumentException on a parcel written with the old name.
		out.writeString(sourceType.name());
	}
}
