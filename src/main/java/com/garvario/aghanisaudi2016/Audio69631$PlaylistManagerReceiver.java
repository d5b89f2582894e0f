/*
 * Reacts to the playlist manager service's broadcasts about loading, expanding, saving and errors
 * for this activity's playlist. The manager hands over its result through the static
 * Audio69631_PlaylistManager.getCurrentPlaylist rather than through the intent. On load or
 * expansion, the receiver installs that playlist in the activity with the shuffle and repeat modes
 * stored in preferences. It then passes the playlist to the audio service and refreshes the list
 * and indicators. A failed load triggers expandPlaylist, whose result comes back here as
 * PLAYLIST_EXPANDED. Errors only matter when expanding failed, which hides the refresh spinner.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69631$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio69631 audio;


	public Audio69631$PlaylistManagerReceiver(Audio69631 activity)
	{
		audio = activity;
	}



	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before the activity's playlist is replaced, so the check is against the old
			// playlist; a service with no playlist counts as the same.
			boolean samePlaylist = (audio.audioService != null)
					&& ((audio.audioService.getPlaylist() == null) || (audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)));

			// The repeat and play order are taken from preferences and reapplied, because the
			// loaded playlist may carry other modes.
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlayOrder();
			
			Playlist newPlaylist = Audio69631_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
			
				// Hands the playlist to the service, rebuilds the list, redraws the shuffle and
				// repeat icons and asks the manager to save the result.
				Audio69631.applyPlaylistToService(audio, audio.playlist);
				Audio69631.accessUpdateList(audio, audio.getListView());
				Audio69631.updateIndicators(audio);
				audio.savePlaylist();

				// When the service was on the old playlist or had none, it is pointed at the new
				// one and told that the playlist changed.
				if (samePlaylist)
				{
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.playlistChanged();
				}
				
				Audio69631.isPlayingUpdateEnabled();
				audio.updateControls();
				Audio69631.isPositionUpdateEnabled();
				// The activity was recreated while the service is paused on this playlist, so the
				// elapsed time has to blink again.
				if (audio.audioService != null && audio.isTrackPlaying()
						&& audio.audioService.getState() == PlaybackState.Paused)
				{
					Audio69631.startBlinking(audio);
				}
				Audio69631.isCacheUpdateEnabled();
			}
		}
		else if ("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No stored playlist could be used, so the playlist is rebuilt from resources; the
			// result returns as PLAYLIST_EXPANDED.
			audio.expandPlaylist();
		}
		else if ("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same steps as for a loaded playlist, except savePlaylist is not called, because
			// expandPlaylist asks the manager to save after expanding.
			boolean samePlaylist = (audio.audioService != null)
					&& ((audio.audioService.getPlaylist() == null) || (audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)));

			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlayOrder();
			
			Playlist newPlaylist = Audio69631_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
			
				Audio69631.applyPlaylistToService(audio, audio.playlist);
				Audio69631.accessUpdateList(audio, audio.getListView());
				Audio69631.updateIndicators(audio);

				if (samePlaylist)
				{
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.playlistChanged();
				}

				Audio69631.isCacheUpdateEnabled();
			}

			// The spinner is hidden even when the manager published no playlist, so a failed
			// expansion does not leave it running.
			audio.hideRefreshProgress();
		}
		else if ("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once the playlist is saved.
		}
		else if ("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// valueOf throws when the status names no PlaylistStatus; only ERROR_EXPANDING has
				// an effect, which is stopping the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
				{
					case ERROR_EXPANDING :
						audio.hideRefreshProgress();
						break;

					default :
						break;
				}
			}
		}
	}

}
