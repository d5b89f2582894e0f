/*
 * Connects an Audio69619 to the playback service. On connect it stores the service, refreshes the
 * seek bar and player state, and starts blinking if playback is paused. It then adopts the
 * service's playlist when both are the same playlist, or hands the activity's playlist to an empty
 * service. Finally it runs a pending sync and calls onConnectionReady. Disconnect only clears
 * serviceBound.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
	final Audio69619 activity;

	PlaybackServiceConnection2(Audio69619 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService)((ServiceBinder)service)
				.getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		Audio69619.refreshPlayerState();
		// A paused service makes the current time blink.
		if(activity.audioService.getState() == PlaybackState.Paused) {
			Audio69619.startBlinking(activity);
		}

		if(activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A non-empty service playlist of the same playlist is shared with the activity, and
			// the adapter is switched to it.
			if(servicePlaylist != null && servicePlaylist.size() != 0) {
				if(activity.playlist.isSamePlaylist(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					activity.audioService.playlistChanged();
					activity.audioService.setAutoPlay(Audio69619
							.getPlayOrderValue());
					Audio69619.getPlayOrderValue();
					PlaylistAdapter adapter = (PlaylistAdapter)activity
							.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// Reached only when the service's playlist is null or empty. A non-empty service
				// playlist for a different playlist is left untouched, and the activity keeps its
				// own.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.playlistChanged();
				activity.audioService.setAutoPlay(Audio69619
						.getPlayOrderValue());
			}

			Audio69619.getPlayOrderValue();
			if(activity.needsPlaylistSync) {
				Audio69619.setupSyncFlags(activity);
				Audio69619.syncPlaylist(activity);
			}
		}

		Audio69619.onConnectionReady(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
