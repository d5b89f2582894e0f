/*
 * Applies playlist-manager results to the activity. LOADED and EXPANDED adopt the manager's
 * current playlist, reapply the saved repeat mode and play order, sync it into the service, and
 * redraw the list and mode icons; LOADED also saves the list and refreshes the seek bar.
 * NOT_LOADED starts an expansion instead, and ERROR with status ERROR_EXPANDING hides the refresh
 * progress.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69585$PlaylistManagerReceiver
	extends BroadcastReceiver
{
	final Audio69585 activity;

	public Audio69585$PlaylistManagerReceiver(final Audio69585 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed against the old local playlist before it is replaced: true when the service
			// has no playlist or holds that old one.
			boolean sync = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			// Modes come from the saved preferences, so the new list keeps the user's choices
			// rather than whatever it was stored with.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playListMode = this.activity.getPlaylistMode();
			Playlist newList = Audio69585_PlaylistManager.getCurrentPlaylist();
			if(newList != null)
			{
				this.activity.playlist = newList;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playListMode);
				Audio69585.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio69585.refreshList(this.activity, this.activity.getListView());
				Audio69585.updateModeIndicators(this.activity);
				this.activity.savePlaylist();
				// When sync holds, the service is handed the new list even if syncServicePlaylist
				// returned early without doing so.
				if(sync)
				{
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.playlistChanged();
				}
				Audio69585.isStateLoggingEnabled();
				this.activity.refreshSeekBar();
				Audio69585.isPositionLoggingEnabled();
				// A paused service on this playlist restarts the blinking time display.
				if(this.activity.audioService != null && this.activity.isServicePlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused)
				{
					Audio69585.startBlinking(this.activity);
				}
				Audio69585.isCacheLoggingEnabled();
			}
		}
		else if("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A failed load falls back to expanding the playlist from the resource arrays.
			this.activity.expandPlaylist();
		}
		else if("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean sync = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playListMode = this.activity.getPlaylistMode();
			Playlist newList = Audio69585_PlaylistManager.getCurrentPlaylist();
			if(newList != null)
			{
				this.activity.playlist = newList;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playListMode);
				Audio69585.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio69585.refreshList(this.activity, this.activity.getListView());
				Audio69585.updateModeIndicators(this.activity);
				if(sync)
				{
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.playlistChanged();
				}
				Audio69585.isCacheLoggingEnabled();
			}

			// Progress is hidden even when the manager returned no playlist.
			this.activity.hideRefreshProgress();
		}
		else if(!"com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS");
			if(status != null)
			{
				// valueOf throws if the STATUS extra does not name a PlaylistStatus.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch(playlistStatus)
				{
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
