package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results: a load or expansion replaces the playlist, and a missing saved
 * playlist triggers an expansion.
 */
public class Audio69762$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio69762 activity;

	public Audio69762$PlaylistManagerReceiver(Audio69762 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// reset the audio service only if it has no playlist or its playlist matches this one
			boolean doReset = !(activity.mAudioService == null ||
					activity.mAudioService.getPlaylist() != null && 
					!activity.mAudioService.getPlaylist().isSamePlaylist(activity.mPlaylist));
			// keep user-modified playlist settings for use with the new playlist 
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();
			// get the loaded playlist
			Playlist loadedPlaylist = Audio69762_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.mPlaylist = loadedPlaylist;
				// re-apply user-modified settings
				activity.mPlaylist.setRepeatMode(repeatMode);
				activity.mPlaylist.setPlayOrder(playMode);
				// sync with the audio service
				activity.syncPlaylistWithService(activity.mPlaylist);
				// update player playlist and adapter
				activity.updateListAdapter(activity.getListView());
				// update indicators
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();
				if (doReset) {
					// doReset is true only when the service is non-null, so these calls cannot hit
					// a null service.
					activity.mAudioService.setPlaylist(activity.mPlaylist);
					activity.mAudioService.playlistChanged();
				}
				// update player UI
				activity.updateSeekBar();
				if (activity.mAudioService != null && activity.isPlaylistActive() && 
						activity.mAudioService.getState() == PlaybackState.Paused) {
					activity.blinkCurrentTime();
				}
			}
		} else {
			if ("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
					activity.expandPlaylist();
			} else {
				if ("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
					// reset the audio service only if it has no playlist or its playlist matches this one
					boolean doReset = 
							!(activity.mAudioService == null ||
							 activity.mAudioService.getPlaylist() != null &&
							 !activity.mAudioService.getPlaylist().isSamePlaylist(activity.mPlaylist));
					// keep user-modified playlist settings for use with the new playlist 
					RepeatMode repeatMode = activity.getRepeatMode();
					PlayOrder playMode = activity.getPlaylistMode();
					// get the expanded playlist
					Playlist expandedPlaylist = Audio69762_PlaylistManager.getCurrentPlaylist();
					if (expandedPlaylist != null) {
						activity.mPlaylist = expandedPlaylist;
						// re-apply user-modified settings
						activity.mPlaylist.setRepeatMode(repeatMode);
						activity.mPlaylist.setPlayOrder(playMode);
						// sync with the audio service
						activity.syncPlaylistWithService(activity.mPlaylist);
						// update player playlist and adapter
						activity.updateListAdapter(activity.getListView());
						// update indicators
						activity.updateShuffleIndicator(activity.getPlaylistMode());
						activity.updateRepeatIndicator(activity.getRepeatMode());
						if (doReset) {
							activity.mAudioService.setPlaylist(activity.mPlaylist);
							activity.mAudioService.playlistChanged();
						}
					}	
					// hide the progress spinner
					activity.hideExpandProgress();
				} else {
					if ("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
						// no action needed
					} else {
						if ("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.broadcast.ERROR".equals(action)) {
							String statusCode =
								intent.getStringExtra(
										"com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS");
							if (statusCode != null) {
								// valueOf throws on an unknown status name; only ERROR_EXPANDING
								// needs handling, to stop the spinner.
								PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
								switch (status) {
								case ERROR_EXPANDING:
									// hide the progress spinner
									activity.hideExpandProgress();
									break;
								default:
									break;
								}
							}
						}
					}
				}
			}
		}
	}
}
