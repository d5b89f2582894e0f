package com.garvario.aghanisaudi2016;

import java.util.Locale;

/**
 * Where a track comes from, as named in the AudioNNNNN_track_types arrays: "asset" (a file bundled
 * in the playlist folder of the assets), "file" (a remote file that can be downloaded), "stream"
 * (a live stream) or "m3u" (a remote .m3u list, replaced by its entries when the playlist is
 * expanded).
 */
public enum SourceType {
	ASSET, FILE, STREAM, M3U;

	/** Parses a track-type value; an unknown value throws IllegalArgumentException. */
	public static SourceType parse(String type) {
		// Surrounding spaces and any letter case are accepted; Locale.US keeps the upper-casing
		// the same under every device locale. A null type throws NullPointerException.
		return valueOf(type.trim().toUpperCase(Locale.US));
	}

	public boolean isLiveStream() {
		return this == STREAM;
	}
}
