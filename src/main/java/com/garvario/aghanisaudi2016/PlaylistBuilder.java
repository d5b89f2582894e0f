package com.garvario.aghanisaudi2016;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.Resources;

/**
 * Builds a Playlist. The activities use a fluent chain from their four resource arrays; the
 * playlist managers copy a source playlist's id, name, description and tracks and add the resource
 * tracks. build() expands every "m3u" entry: the list is fetched over HTTP and each of its
 * entries takes the entry's place as a "file" track. build() runs on a manager's worker thread
 * while cancel() may be called from the main thread.
 */
public class PlaylistBuilder {

	private String id;
	private String name;
	private String description;
	private String owner;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private ExpandMode expandMode = ExpandMode.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;

	/**
	 * Volatile because cancel() writes it on the main thread while build() reads it on the worker
	 * without the lock.
	 */
	private volatile TaskState state = TaskState.PENDING;
	/** The list being fetched, so that cancel() can cut it off. */
	private volatile HttpURLConnection connection;

	/** For an activity: the chain sets the id, tracks, modes and owner. */
	public PlaylistBuilder(Context context) {
	}

	/** For a playlist manager: a new playlist with the id and name of its source playlist. */
	public PlaylistBuilder(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public PlaylistBuilder setId(String id) {
		this.id = id;
		return this;
	}

	public PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	/** The tracks of the four string arrays AudioNNNNN_track_files/_titles/_descriptions/_types. */
	public PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
		Resources resources = context.getResources();
		// Replaces any earlier tracks; addTracks() appends.
		tracks.clear();
		return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
				resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
	}

	/** Copies the tracks of another playlist. */
	public PlaylistBuilder setTracks(List<AudioItem> tracks) {
		this.tracks.clear();
		this.tracks.addAll(tracks);
		return this;
	}

	/** Appends one track per file; the arrays run in parallel. */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// titles, descriptions and types need at least as many entries as files.
		for (int i = 0; i < files.length; i++) {
			tracks.add(new AudioItem(files[i], titles[i], descriptions[i], types[i]));
		}
		return this;
	}

	/** AUTOMATIC: the m3u entries are expanded when the playlist is built. */
	public PlaylistBuilder setExpandMode(ExpandMode expandMode) {
		this.expandMode = expandMode;
		return this;
	}

	public PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** The class name of the activity that owns the playlist. */
	public PlaylistBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * Expands the m3u entries and returns the playlist; null when cancelled or when a list cannot
	 * be fetched (the state is then CANCELLED or FAILED).
	 */
	public Playlist build() {
		// A builder cancelled before build() returns null without fetching anything.
		if (!moveTo(TaskState.RUNNING)) {
			return null;
		}
		List<AudioItem> built = new ArrayList<AudioItem>();
		try {
			for (AudioItem track : tracks) {
				// Under any other expand mode, m3u entries stay as they are.
				if ((expandMode == ExpandMode.AUTOMATIC) && (track.getSourceType() == SourceType.M3U)) {
					built.addAll(fetchList(track));
				} else {
					built.add(track);
				}
				// Checked after every track, so a fetch cut short by cancel() never yields a
				// partial playlist.
				if (isCancelled()) {
					return null;
				}
			}
		} catch (IOException e) {
			// A disconnect made by cancel() surfaces here as an IOException, which is not printed.
			// moveTo() keeps the state CANCELLED.
			if (!isCancelled()) {
				e.printStackTrace();
			}
			moveTo(TaskState.FAILED);
			return null;
		}
		// A cancel that arrives after the loop still wins and the result is dropped.
		if (!moveTo(TaskState.FINISHED)) {
			return null;
		}
		return new Playlist(id, name, description, owner, built, playOrder, repeatMode);
	}

	/** The entries of an m3u list, each a "file" track with the list entry's description. */
	private List<AudioItem> fetchList(AudioItem entry) throws IOException {
		List<AudioItem> items = new ArrayList<AudioItem>();
		URL listUrl = new URL(entry.getUri());
		HttpURLConnection list = (HttpURLConnection) listUrl.openConnection();
		// Published before the request, so cancel() can disconnect a fetch that is waiting on the
		// server.
		connection = list;
		try {
			// A cancel() made before the assignment above found no connection, so it is caught
			// here.
			if (isCancelled()) {
				return items;
			}
			// One list that does not answer 200 fails the whole build.
			if (list.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(list.getResponseCode() + " for " + listUrl);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(list.getInputStream(), "UTF-8"));
			String line;
			// Cancel is checked per line, so a long list stops early.
			while (((line = reader.readLine()) != null) && !isCancelled()) {
				line = line.trim();
				// Skips blank lines and m3u directives such as #EXTM3U and #EXTINF.
				if ((line.length() == 0) || line.startsWith("#")) {
					continue;
				}
				String uri = new URL(listUrl, line).toString();
				String fileName = uri.substring(uri.lastIndexOf('/') + 1);
				String title;
				try {
					title = URLDecoder.decode(fileName, "UTF-8");
				} catch (IllegalArgumentException e) {
					// A malformed % escape keeps the raw file name as the title.
					title = fileName;
				}
				items.add(new AudioItem(uri, title, entry.getDescription(), "file"));
			}
			reader.close();
		} finally {
			// Cleared so a later cancel() finds no connection to disconnect.
			connection = null;
			list.disconnect();
		}
		return items;
	}

	/** Sets the state unless the task was cancelled; a cancel is never overwritten. */
	private synchronized boolean moveTo(TaskState next) {
		// Synchronized with cancel(), so a cancel cannot slip in between this check and the write.
		if (state == TaskState.CANCELLED) {
			return false;
		}
		state = next;
		return true;
	}

	/** Stops the build, also a fetch that is under way on the worker thread. */
	public void cancel() {
		synchronized (this) {
			state = TaskState.CANCELLED;
		}
		// Read once, because the worker may clear the field between the check and the call.
		HttpURLConnection list = connection;
		if (list != null) {
			list.disconnect();
		}
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
