/*
 * Connects an Audio69625 to the playback service. On connect it stores the service, refreshes
 * controls and player state, and starts blinking if playback is paused. It then reconciles the two
 * playlists, runs a pending sync and calls onConnectionReady. Disconnect only clears serviceBound.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionB implements ServiceConnection {
	final Audio69625 activity;

	PlaybackServiceConnectionB(Audio69625 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService)((ServiceBinder)service)
				.getService();
		activity.serviceBound = true;
		activity.updatePlayerControls();
		Audio69625.refreshPlayerState();
		// A paused service makes the current time blink.
		if(activity.audioService.getPlayerState() == PlaybackState.Paused) {
			Audio69625.startBlinking(activity);
		}

		if(activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if(servicePlaylist != null && servicePlaylist.size() != 0) {
				// The service playlist replaces the activity's here when differsFrom returns true;
				// when it returns false the activity keeps its own playlist.
				if(activity.playlist.differsFrom(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					activity.audioService.applyPlaylist();
					activity.audioService.setPlayOrder(Audio69625
							.getPlayOrderValue());
					Audio69625.getPlayOrderValue();
					PlaylistAdapter adapter = (PlaylistAdapter)activity
							.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// Reached only when the service has no playlist or an empty one, so the activity's
				// playlist is pushed to it.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.applyPlaylist();
				activity.audioService.setPlayOrder(Audio69625
						.getPlayOrderValue());
			}

			Audio69625.getPlayOrderValue();
			if(activity.needsPlaylistSync) {
				Audio69625.setupSyncFlags(activity);
				Audio69625.syncPlaylist(activity);
			}
		}

		Audio69625.onConnectionReady(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
