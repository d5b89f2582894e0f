/*
 * Applies results from Audio69575_PlaylistManager to an Audio69575 screen. A loaded or expanded
 * playlist is read from the manager's static current playlist, given the activity's stored repeat
 * and shuffle modes, merged with the service and shown. PLAYLIST_NOT_LOADED starts expansion
 * instead. Expansion finishing, or failing with ERROR_EXPANDING, hides the refresh progress. Other
 * registered actions, such as PLAYLIST_SAVED, match no branch and are ignored.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio69575$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio69575	activity;

	public Audio69575$PlaylistManagerReceiver(Audio69575 audio69575) {
		super();
		activity = audio69575;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if ("com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
			// Decided before activity.playlist is replaced, so the comparison uses the old
			// playlist. The service counts as matching when it holds no playlist or one that
			// isSamePlaylist accepts. It never counts as matching when audioService is null.
			boolean audioServicePlaylistMatch = true;
			if (activity.audioService == null) {
				audioServicePlaylistMatch = false;
			} else {
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				if ((servicePlaylist != null)
						&& !servicePlaylist.isSamePlaylist(activity.playlist)) {
					audioServicePlaylistMatch = false;
				}
			}
			// The modes come from preferences, not from the loaded file, so a loaded playlist
			// takes the current shuffle and repeat choice.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist managerPlaylist = Audio69575_PlaylistManager.getCurrentPlaylist();
			if (managerPlaylist != null) {
				activity.playlist = managerPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.mergePlaylist(activity.playlist);
				ListView listView = activity.getListView();
				activity.updateListAdapter(listView);
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();
				// audioServicePlaylistMatch is false whenever audioService is null, so
				// audioService is non-null here.
				if (audioServicePlaylistMatch) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.playlistChanged();
				}
				activity.updateSeekBar();
				// A paused service gets the blinking time label back. updateSeekBar above does not
				// start it.
				if ((activity.audioService != null) && activity.isServicePlayingPlaylist()
						&& (activity.audioService.getState() == PlaybackState.Paused)) {
					activity.startBlinking();
				}
			}
		} else if ("com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(intentAction)) {
			// With no saved playlist to load, it is built from the resource arrays through
			// expandPlaylist, whose result comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(intentAction)) {
			boolean audioServicePlaylistMatch = true;
			if (activity.audioService == null) {
				audioServicePlaylistMatch = false;
			} else {
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				if ((servicePlaylist != null)
						&& !servicePlaylist.isSamePlaylist(activity.playlist)) {
					audioServicePlaylistMatch = false;
				}
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist managerPlaylist = Audio69575_PlaylistManager.getCurrentPlaylist();
			if (managerPlaylist != null) {
				activity.playlist = managerPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.mergePlaylist(activity.playlist);
				ListView listView = activity.getListView();
				activity.updateListAdapter(listView);
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (audioServicePlaylistMatch) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.playlistChanged();
				}
			}
			// Runs even when the manager has no playlist, so the spinner that expandPlaylist
			// started is cleared either way.
			activity.hideRefreshProgress();
		} else if ("com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
			String statusString = intent
					.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for a string that is not a PlaylistStatus name. Statuses other
				// than ERROR_EXPANDING are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING: {
					activity.hideRefreshProgress();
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
