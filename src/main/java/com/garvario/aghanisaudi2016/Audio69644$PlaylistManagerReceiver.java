/*
 * Handles results from the Playlist Manager service. PLAYLIST_LOADED and PLAYLIST_EXPANDED both
 * adopt the playlist held in Audio69644_PlaylistManager's static slot. Each reapplies the saved
 * repeat mode and play order, hands the playlist to the audio service and refreshes the list and
 * indicators. PLAYLIST_NOT_LOADED starts an expansion through expandPlaylist, whose
 * PLAYLIST_EXPANDED result comes back here. An ERROR carrying ERROR_EXPANDING removes the refresh
 * spinner, and PLAYLIST_SAVED is matched but changes nothing.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69644$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio69644 activity;

	public Audio69644$PlaylistManagerReceiver(Audio69644 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean updateAudioService;
			// This is decided against the old playlist, before activity.playlist is replaced: the
			// service is updated only when it has no playlist or already holds this one, so a
			// service busy with another playlist keeps it.
			if (activity.audioService != null) {
				final Playlist audioServicePlaylist = activity.audioService
						.getPlaylist();
				if (audioServicePlaylist == null
						|| audioServicePlaylist.isSamePlaylist(activity.playlist)) {
					updateAudioService = true;
				} else {
					updateAudioService = false;
				}
			} else {
				updateAudioService = false;
			}
			/*
			 * Sync the track order and other options with the service. UI
			 * components will then sync with the playlist.
			 */
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlayOrder();
			final Playlist loadedPlaylist = Audio69644_PlaylistManager
					.getLoadedPlaylist();
			// An empty slot leaves the activity's playlist and screen unchanged.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				// syncServicePlaylist carries the service's current track and playback state into
				// the new playlist before it is shown.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlayOrder());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the load path saves here; the expand request already asked the manager to
				// save after expanding.
				activity.savePlaylist();
				if (updateAudioService) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.playlistChanged();
				}
				activity.updateControls();
				// updateControls does not restart the paused blink, so it is started here when the
				// service is paused on this playlist.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.startBlinking();
					}
				}
			}
		}
		/*
		 * The saved playlist could not be loaded, so expand it again.
		 */
		else if ("com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// expandPlaylist also shows the refresh spinner until PLAYLIST_EXPANDED or an ERROR
			// arrives.
			activity.expandPlaylist();
		} else if ("com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateAudioService;
			if (activity.audioService != null) {
				final Playlist audioServicePlaylist = activity.audioService
						.getPlaylist();
				if (audioServicePlaylist == null
						|| audioServicePlaylist.isSamePlaylist(activity.playlist)) {
					updateAudioService = true;
				} else {
					updateAudioService = false;
				}
			} else {
				updateAudioService = false;
			}
			/*
			 * The playlist has been expanded by the Playlist Manager. Sync the
			 * track order and other options with the service. UI components
			 * will then sync with the playlist.
			 */
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlayOrder();
			final Playlist loadedPlaylist = Audio69644_PlaylistManager
					.getLoadedPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlayOrder());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (updateAudioService) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.playlistChanged();
				}
			}
			// The spinner is hidden even when the slot was empty and nothing was adopted.
			activity.hideRefreshProgress();
		} else if ("com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		/*
		 * Stop the progress indicator if expanding the playlist failed.
		 */
		else if ("com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent
					.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS");
			if (status != null) {
				// PlaylistStatus.valueOf throws if the status is not a constant name; statuses
				// other than ERROR_EXPANDING are ignored.
				final PlaylistStatus value = PlaylistStatus.valueOf(status);
				switch (value) {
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
