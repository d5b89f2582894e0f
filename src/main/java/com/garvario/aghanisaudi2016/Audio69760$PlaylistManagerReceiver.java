/*
 * Reacts to the playlist manager's results by installing the manager's current playlist in the
 * activity. On a load or an expansion it reads the saved repeat and shuffle modes first and
 * applies them, hands the list to the service, refreshes the list view and mode icons, and hands
 * the new list to the service again when the service had no list or held the old one. A failed
 * load starts an expansion instead, and an expansion error only removes the refresh spinner. The
 * playlist itself travels through Audio69760_PlaylistManager's static current-playlist slot, not
 * through the intent.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** BroadcastReceiver to handle playlist manager events. */
public class Audio69760$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio69760 activity;
	
	public Audio69760$PlaylistManagerReceiver(Audio69760 activity) { this.activity = activity; }
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if ("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			boolean isMoving = false;
			
			// Worked out before activity.playlist is replaced, so it compares against the old
			// list; it is true only when the service exists and has no list or holds that old
			// list.
			if (activity.audioService != null)
				isMoving = (activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) == true);
			// Get the repeat and shuffle modes out of preferences so they don't get lost
			// while the playlist is being set up.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getShuffleMode();
			
			// The manager stores its result in a static slot; a null result leaves the activity's
			// playlist untouched.
			Playlist p = Audio69760_PlaylistManager.getCurrentPlaylist();
			
			if (p != null)
			{
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(order);
				
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();
				
				// A loaded list is written back to file; the expanded branch skips this because
				// expandPlaylist already asks the manager to save after expanding.
				activity.savePlaylistToFile();

				if (isMoving == true)
				{
					// isMoving can only be true when audioService was non-null above, so this call
					// has a service to use.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.playlistChanged();
				}
				
				activity.refreshSeekBar();
				
				// Restarts the blinking time when the service is paused on this playlist, since a
				// fresh load otherwise leaves it steady.
				if ((activity.audioService != null) && (activity.isPlayingPlaylist()) && (activity.audioService.getState() == PlaybackState.Paused))
				{
					activity.startBlinking();
				}
			}
		}
		else if ("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No usable saved file, so the list is rebuilt from the app's track arrays.
			activity.expandPlaylist();
		}
		else if ("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean isMoving = false;
			
			if (activity.audioService != null)
				isMoving = (activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) == true);
			
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getShuffleMode();

			Playlist p = Audio69760_PlaylistManager.getCurrentPlaylist();
			
			if (p != null)
			{
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(order);
				
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();
				
				if (isMoving == true)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.playlistChanged();
				}
			}
			
			// Runs even when no playlist came back, which ends the spinner that expandPlaylist
			// started.
			activity.hideRefreshIndicator();
		}
		else if ("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusName = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS");

			if (statusName != null)
			{
				// valueOf throws for a status name that isn't a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshIndicator();
					break;
					
				default:
					break;
				}
			}
		}
	}
}
