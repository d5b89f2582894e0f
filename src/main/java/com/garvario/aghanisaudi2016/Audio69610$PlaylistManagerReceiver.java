/*
 * Applies playlist manager results to the owning Audio69610. A loaded or expanded playlist
 * replaces the activity's playlist, takes the repeat and shuffle modes from preferences, is synced
 * to the service and redrawn with its indicators. A load that found nothing starts an expansion,
 * and an expansion error hides the refresh spinner. Only the loaded case saves the playlist again
 * and refreshes the player controls.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69610$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio69610 activity;

	public Audio69610$PlaylistManagerReceiver(Audio69610 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced, so it tells whether the service
			// held the old playlist, or none at all, and should be switched to the new one.
			boolean isServicePlaylist = (this.activity.audioService != null)
					&& (((this.activity.audioService.getPlaylist() == null)) || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
			final RepeatMode repeatMode = this.activity.getRepeatMode();
			final PlayOrder playOrder = this.activity.getPlaylistMode();
			final Playlist loadedPlaylist = Audio69610_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				this.activity.playlist = loadedPlaylist;
				// Modes come from preferences and override whatever the stored playlist carried.
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				Audio69610.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio69610.refreshListFor(this.activity, this.activity.getListView());
				Audio69610.updateIndicators(this.activity);
				// Saved after loading; the expanded case leaves saving to the manager.
				this.activity.savePlaylist();

				if (isServicePlaylist) {
					// syncServicePlaylist can return early without handing over the playlist; this
					// forces the hand-over when the service held the old playlist or none.
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.playlistChanged();
				}

				final Audio69610 activity = this.activity;
				Audio69610.playingStateFlag();
				this.activity.updatePlayerControls();
				Audio69610.positionFlag();
				// Paused playback of this playlist restarts the blinking time display.
				if ((this.activity.audioService != null) && (this.activity.isPlayingCurrentPlaylist())
						&& (this.activity.audioService.getState() == PlaybackState.Paused)) {
					Audio69610.startBlinking(this.activity);
				}
				Audio69610.cacheFlag();
			}
		} else if ("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist was available, so it is rebuilt from resources through the
			// manager.
			this.activity.expandPlaylist();
		} else if ("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isServicePlaylist = (this.activity.audioService != null)
					&& (((this.activity.audioService.getPlaylist() == null)) || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
			final RepeatMode repeatMode = this.activity.getRepeatMode();
			final PlayOrder playOrder = this.activity.getPlaylistMode();
			final Playlist loadedPlaylist = Audio69610_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				this.activity.playlist = loadedPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				Audio69610.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio69610.refreshListFor(this.activity, this.activity.getListView());
				Audio69610.updateIndicators(this.activity);

				if (isServicePlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.playlistChanged();
				}

				final Audio69610 activity = this.activity;
				Audio69610.cacheFlag();
			}
			// Runs even when no playlist came back, so an expansion broadcast always takes the
			// spinner down.
			this.activity.hideRefreshProgress();
		} else if (!"com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only an ERROR broadcast whose status is ERROR_EXPANDING has an effect;
			// PLAYLIST_SAVED and unknown statuses are ignored.
			final String statusExtra = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS");
			if (statusExtra != null) {
				final PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusExtra);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {
				case ERROR_EXPANDING: {
					this.activity.hideRefreshProgress();
					break;
				}
				default: {
					break;
				}
				}
			}
		}
	}
}
