package com.garvario.aghanisaudi2016;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

/**
 * Saves and loads one playlist, with the time it was saved, as JSON in a private file of the app
 * (the playlist managers' FILENAME extra, e.g. "Audio69575_playlist.json"). A manager may set
 * state to CANCELLED from the main thread while a load runs on its worker thread.
 */
public class PlaylistFile {

	/**
	 * Managers write CANCELLED here directly; moveTo() never overwrites it.
	 */
	public volatile TaskState state = TaskState.PENDING;

	/** When the playlist was saved, in milliseconds since the epoch; set by save and load. */
	public long timestamp;

	private Playlist playlist;

	/** For a load. */
	public PlaylistFile() {
	}

	/** For a save. */
	public PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads the playlist and its save time. A missing file throws FileNotFoundException; a file
	 * that is not a saved playlist throws IOException.
	 */
	public void load(Context context, String fileName) throws IOException {
		// Cancelled before starting: returns without reading or throwing, and no playlist is
		// loaded.
		if (!moveTo(TaskState.RUNNING)) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FileInputStream in = context.openFileInput(fileName);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// Cancel is checked once per 8192-byte block.
				while (((n = in.read(buffer)) != -1) && !isCancelled()) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// A cancelled read is dropped unparsed, and the state stays CANCELLED.
			if (isCancelled()) {
				return;
			}
			// Decoded as a whole, since a multi-byte UTF-8 character may span two read blocks.
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("timestamp");
			playlist = fromJson(json);
			moveTo(TaskState.FINISHED);
		} catch (JSONException e) {
			moveTo(TaskState.FAILED);
			// Wrapped so callers see only IOException. A FileNotFoundException from openFileInput
			// passes through unchanged and marks a missing file.
			throw new IOException(fileName + " is not a saved playlist", e);
		} catch (IOException e) {
			moveTo(TaskState.FAILED);
			throw e;
		}
	}

	/** The playlist that was loaded. */
	public Playlist getPlaylist(Context context) {
		return playlist;
	}

	/** Writes the playlist with the current time. A save is finished even if cancelled meanwhile. */
	public void save(Context context, String fileName) throws IOException {
		// The result is ignored, so a cancelled save still writes while the state stays CANCELLED.
		moveTo(TaskState.RUNNING);
		try {
			// Set before toJson(), which writes it into the file.
			timestamp = System.currentTimeMillis();
			byte[] bytes = toJson(playlist).toString().getBytes("UTF-8");
			// MODE_PRIVATE replaces any earlier file of that name.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			moveTo(TaskState.FINISHED);
		} catch (JSONException e) {
			moveTo(TaskState.FAILED);
			throw new IOException("cannot write " + fileName, e);
		} catch (IOException e) {
			moveTo(TaskState.FAILED);
			throw e;
		}
	}

	private JSONObject toJson(Playlist playlist) throws JSONException {
		JSONArray tracks = new JSONArray();
		for (AudioItem item : playlist.getTracks()) {
			tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
					.put("description", item.getDescription()).put("type", item.getSourceType().name()));
		}
		// The current index, state and shuffle order are not saved, so a loaded playlist starts
		// with no current track and a new shuffle. orNull() keeps null fields as explicit JSON
		// nulls, because put() with null removes the key.
		return new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
				.put("name", orNull(playlist.getName())).put("description", orNull(playlist.getDescription()))
				.put("owner", orNull(playlist.getOwner())).put("playOrder", playlist.getPlayOrder().name())
				.put("repeatMode", playlist.getRepeatMode().name()).put("tracks", tracks);
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("tracks");
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject track = array.getJSONObject(i);
			tracks.add(new AudioItem(track.getString("uri"), track.getString("title"), track.getString("description"),
					track.getString("type")));
		}
		// A missing id, track field, play order or repeat mode is a JSONException, and load
		// reports it as not a saved playlist.
		return new Playlist(json.getString("id"), stringOrNull(json, "name"), stringOrNull(json, "description"),
				stringOrNull(json, "owner"), tracks, PlayOrder.valueOf(json.getString("playOrder")),
				RepeatMode.valueOf(json.getString("repeatMode")));
	}

	private static Object orNull(String value) {
		return (value == null) ? JSONObject.NULL : value;
	}

	private static String stringOrNull(JSONObject json, String key) throws JSONException {
		// A missing key and a JSON null both read as null.
		return json.isNull(key) ? null : json.getString(key);
	}

	/** Sets the state unless the task was cancelled. */
	private synchronized boolean moveTo(TaskState next) {
		if (state == TaskState.CANCELLED) {
			return false;
		}
		state = next;
		return true;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}
}
