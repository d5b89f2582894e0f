/*
 * Applies the playlist manager's results to the activity. On LOADED or EXPANDED it takes the
 * manager's current playlist, keeps the activity's stored repeat and shuffle modes on it, passes
 * it through applyPlaylist, and refreshes the list and both indicators. LOADED also saves the
 * playlist and fixes the seek bar, while EXPANDED takes down the refresh spinner. NOT_LOADED
 * starts an expansion. An ERROR broadcast whose status is ERROR_EXPANDING also takes down the
 * spinner.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69619$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio69619 activity;
	
	public Audio69619$PlaylistManagerReceiver(Audio69619 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
				action)) {

			// Hand the playlist to the service only if the service exists
			// and is not playing another playlist.
			boolean playlistsMatch = (activity.audioService != null && (
				activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(
					activity.playlist)));

			// Keep the current modes for the new playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			// Both modes are read before the playlist is swapped. getRepeatMode and
			// getPlaylistMode consult preferences and fall back to activity.playlist, so this
			// order keeps the old playlist as that fallback.
			PlayOrder playOrder = activity.getPlaylistMode();

			// Update the UI
			final Playlist newPlaylist = Audio69619_PlaylistManager.getCurrentPlaylist();
			// A null current playlist skips every UI update, and on this path nothing is saved
			// either.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio69619.applyPlaylist(activity, activity.playlist);

				// Update list adapter
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(
					activity.getPlaylistMode());
				activity.updateRepeatIndicator(
					activity.getRepeatMode());

				// Save the playlist
				activity.savePlaylist();

				// playlistsMatch was computed against the previous activity.playlist, before the
				// swap. The service is re-pointed only when it had no playlist or was already
				// playing this one.
				if (playlistsMatch) {
					activity.audioService.setPlaylist(
						activity.playlist);
					activity.audioService.playlistChanged();
				}

				// Fix up the Seekbar
				activity.updateSeekBar();
				// After updateSeekBar, a paused service playing this list makes the current time
				// blink, as a Paused broadcast would.
				if (activity.audioService != null && activity.isPlayingPlaylist()
					&& activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressUpdater != null) {
						activity.progressUpdater.startBlinking();
					}
				}
			}
		} else if ("com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The playlist was not loaded; expand it.
			activity.expandPlaylist();
		} else if ("com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Hand the playlist to the service only if the service exists
			// and is not playing another playlist.
			boolean playlistsMatch = (activity.audioService != null && (
				activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(
					activity.playlist)));

			// Keep the current modes for the new playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();

			// Reload the playlist
			Playlist newPlaylist = Audio69619_PlaylistManager.
				getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio69619.applyPlaylist(activity, activity.playlist);

				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(
					activity.getPlaylistMode());
				activity.updateRepeatIndicator(
					activity.getRepeatMode());

				if (playlistsMatch) {
					activity.audioService.setPlaylist(
						activity.playlist);
					activity.audioService.playlistChanged();
				}
			}
			// Runs even when no playlist came back, so every EXPANDED broadcast takes the spinner
			// down.
			activity.hideRefreshProgress();
		} else if ("com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing
		} else if ("com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The status extra is an enum name. An unknown name becomes null and is ignored like a
			// missing one, and only ERROR_EXPANDING changes anything.
			String statusName = intent.getStringExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus playlistStatus;
				try {
					playlistStatus = PlaylistStatus.valueOf(statusName);
				} catch (IllegalArgumentException e) {
					playlistStatus = null;
				}
				if (playlistStatus != null) {
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
