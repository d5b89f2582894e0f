package com.garvario.aghanisaudi2016;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import android.content.Context;

/**
 * An ordered list of tracks with an id (for example "Audio69575/playlist_491394_499528_69575"), a
 * name, a description and the class name of the activity that owns it. It keeps the current index
 * (-1 for none), the play order with its shuffled order, the repeat mode and the last player state.
 * The activity and AudioService often share one instance.
 */
public class Playlist {

	private static final Random RANDOM = new Random();

	private final String id;
	private final String name;
	private final String description;
	private final String owner;
	private final List<AudioItem> tracks;
	private int currentIndex = -1;
	private PlayOrder playOrder;
	private RepeatMode repeatMode;
	private PlaybackState state = PlaybackState.Stopped;
	/** The track indexes in playing order while shuffling; null until a shuffle order is built. */
	private int[] shuffleOrder;

	public Playlist(String id, String name, String description, String owner, List<AudioItem> tracks,
			PlayOrder playOrder, RepeatMode repeatMode) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.owner = owner;
		// Copied, so later changes to the caller's list never reach the playlist; getTracks()
		// hands out a read-only view.
		this.tracks = new ArrayList<AudioItem>(tracks);
		this.repeatMode = repeatMode;
		// Called last, because shuffle() reads tracks and currentIndex. At -1, every track is
		// shuffled and none is put first.
		setPlayOrder(playOrder);
	}

	/**
	 * Whether a playlist made from these resource arrays has entries to expand: any track whose
	 * type is "m3u".
	 */
	public static boolean isExpandable(Context context, int typesRes, int filesRes) {
		String[] types = context.getResources().getStringArray(typesRes);
		String[] files = context.getResources().getStringArray(filesRes);
		// The arrays run in parallel, so types needs at least as many entries as files.
		for (int i = 0; i < files.length; i++) {
			if (SourceType.parse(types[i]) == SourceType.M3U) {
				return true;
			}
		}
		return false;
	}

	/** Called by the activities before they compare playlists; there is nothing to prepare. */
	public static void prepareComparison() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public List<AudioItem> getTracks() {
		return Collections.unmodifiableList(tracks);
	}

	/** The asset folder of the bundled tracks: the part of the id before its first '/'. */
	public String getFolder() {
		int slash = id.indexOf('/');
		// "Audio69575/playlist_491394_499528_69575" gives "Audio69575"; an id without a slash
		// gives "".
		return (slash == -1) ? "" : id.substring(0, slash);
	}

	public int size() {
		return tracks.size();
	}

	public boolean isValidIndex(int index) {
		return (index >= 0) && (index < tracks.size());
	}

	public AudioItem getItem(int index) {
		return tracks.get(index);
	}

	public String getUriAt(int index) {
		return tracks.get(index).getUri();
	}

	/** @return the first index of a track that is the same as item, or -1 */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			// Matches by isSameTrack rather than equals.
			if (AudioItem.isSameTrack(tracks.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	/** @return the first index of a track with this URI, or -1 */
	public int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	/** @return the current track, or null when there is none */
	public AudioItem getCurrentItem() {
		return isValidIndex(currentIndex) ? tracks.get(currentIndex) : null;
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	/** Switching to SHUFFLE builds a shuffle order if there is none yet. */
	public void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		// An existing shuffle order is kept, so switching back to SHUFFLE resumes the same order.
		// Call shuffle() for a new one.
		if ((playOrder == PlayOrder.SHUFFLE) && (shuffleOrder == null)) {
			shuffle();
		}
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlaybackState getState() {
		return state;
	}

	public void setState(PlaybackState state) {
		this.state = state;
	}

	/**
	 * Builds a new random shuffle order. The current track, if any, comes first, so that every
	 * other track follows it once.
	 */
	public void shuffle() {
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < tracks.size(); i++) {
			// Example: four tracks with current index 2 give [2, then 0, 1 and 3 in random order].
			// The order is fixed until the next shuffle().
			if (i != currentIndex) {
				order.add(i);
			}
		}
		Collections.shuffle(order, RANDOM);
		if (isValidIndex(currentIndex)) {
			order.add(0, currentIndex);
		}
		shuffleOrder = new int[order.size()];
		for (int i = 0; i < shuffleOrder.length; i++) {
			shuffleOrder[i] = order.get(i);
		}
	}

	/** The track indexes in playing order. */
	private int[] order() {
		if (playOrder == PlayOrder.SHUFFLE) {
			// Never null here: setPlayOrder(SHUFFLE) builds the order if there is none.
			return shuffleOrder;
		}
		// A new identity order on each call, e.g. [0, 1, 2] for three tracks.
		int[] order = new int[tracks.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		return order;
	}

	/** The place of the current track in the playing order, or -1. */
	private int currentPosition(int[] order) {
		for (int i = 0; i < order.length; i++) {
			if (order[i] == currentIndex) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track in the playing order. A completed track is played again under
	 * ONE_TRACK. After the last track the list starts again, except under OFF, where the current
	 * index becomes -1 (the end of the playlist). With no current track it moves to the first one.
	 */
	public void next(AdvanceReason reason) {
		// Under ONE_TRACK only a MANUAL advance leaves the current track. Any other reason keeps
		// it, unless there is no current track.
		if ((repeatMode == RepeatMode.ONE_TRACK) && (reason != AdvanceReason.MANUAL) && isValidIndex(currentIndex)) {
			return;
		}
		int[] order = order();
		// With no current track, -1 + 1 = 0 gives the first track in the order.
		int position = currentPosition(order) + 1;
		if (position >= order.length) {
			// An empty list always ends at -1, even under repeat, since order[0] would not exist.
			if ((repeatMode == RepeatMode.OFF) || (order.length == 0)) {
				currentIndex = -1;
				return;
			}
			// Example: order [2, 0, 3, 1] with current 1 reaches position 4 and wraps to track 2.
			position = 0;
		}
		currentIndex = order[position];
	}

	/**
	 * Moves to the previous track in the playing order. Before the first track it goes to the last
	 * one, except under OFF, where it stays on the first. With no current track it moves to the
	 * last one.
	 */
	public void previous() {
		int[] order = order();
		// Guards order[position] below when there are no tracks.
		if (order.length == 0) {
			currentIndex = -1;
			return;
		}
		int position = currentPosition(order);
		if (position == -1) {
			position = order.length - 1;
		} else if (position > 0) {
			position--;
		} else if (repeatMode != RepeatMode.OFF) {
			position = order.length - 1;
		}
		currentIndex = order[position];
	}

	/** Same id and the same tracks in the same places. */
	public boolean isSamePlaylist(Playlist other) {
		if (other == this) {
			return true;
		}
		// Name, description and owner are not compared.
		if ((other == null) || !id.equals(other.id) || (tracks.size() != other.tracks.size())) {
			return false;
		}
		for (int i = 0; i < tracks.size(); i++) {
			if (!AudioItem.isSameTrack(tracks.get(i), other.tracks.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** The same playlist, played in the same order. */
	public boolean hasSameOrder(Playlist other) {
		// For two SEQUENTIAL playlists the orders are equal identity arrays, so only SHUFFLE
		// orders can differ.
		return isSamePlaylist(other) && Arrays.equals(order(), other.order());
	}

	/** The same playlist with the same order, modes and current track. */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof Playlist)) {
			return false;
		}
		Playlist other = (Playlist) o;
		// Name and description take no part in equality.
		return hasSameOrder(other) && (currentIndex == other.currentIndex) && (playOrder == other.playOrder)
				&& (repeatMode == other.repeatMode) && (state == other.state)
				&& ((owner == null) ? (other.owner == null) : owner.equals(other.owner));
	}

	@Override
	public int hashCode() {
		// Uses only the id and size, which equals() requires to match, so equal playlists hash
		// alike.
		return (id.hashCode() * 31) + tracks.size();
	}
}
