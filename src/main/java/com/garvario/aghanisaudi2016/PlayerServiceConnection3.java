/*
 * Links Audio69763 to its playback service. On connect it stores the service, marks it bound,
 * refreshes the seek bar, starts blinking when playback is paused, reconciles playlists and
 * refreshes the indicators. On disconnect it only clears serviceBound and leaves audioService set.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3
implements ServiceConnection {
	final Audio69763 audio;
	PlayerServiceConnection3(Audio69763 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// Takes the player binding, then either adopts the service's non-empty playlist or gives
		// the service this screen's playlist. syncPending triggers the start steps.
		this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
		this.audio.serviceBound = true;
		this.audio.updateSeekBar();
		Audio69763 connected = this.audio;
		Audio69763.isPositionDebugEnabled();
		if (this.audio.audioService.getState() == PlaybackState.Paused) {
			Audio69763.startBlinking(this.audio);
		}
		// All playlist work, including the pending start, is skipped when the screen has no
		// playlist.
		if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
			Playlist servicePlaylist = this.audio.audioService.getPlaylist();
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				// The service playlist replaces the local one only when isSamePlaylist agrees;
				// otherwise the local playlist is kept unchanged.
				if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
					this.audio.playlist = servicePlaylist;
					this.audio.audioService.playlistChanged();
					AudioService audioService = this.audio.audioService;
					Audio69763 caller = this.audio;
					audioService.setAutoPlay(Audio69763.isCacheDebugEnabled());
					Audio69763 owner = this.audio;
					Audio69763.isCacheDebugEnabled();
					// The adapter is switched to the adopted playlist, so the list shows the
					// service's copy.
					PlaylistAdapter adapter = ((PlaylistAdapter)this.audio.getListAdapter());
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// When the service playlist is missing or empty, the screen's playlist is handed
				// over, and auto-play follows Audio69763.isCacheDebugEnabled().
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.playlistChanged();
				AudioService audioService = this.audio.audioService;
				Audio69763 caller = this.audio;
				audioService.setAutoPlay(Audio69763.isCacheDebugEnabled());
			}
			Audio69763 owner = this.audio;
			Audio69763.isCacheDebugEnabled();
			// playFirstTrack runs only while syncPending is set, and clearSyncPending is called on
			// the owner right after it.
			if (this.audio.syncPending) {
				Audio69763.playFirstTrack(this.audio);
				Audio69763.clearSyncPending(this.audio);
			}
		}
		Audio69763.updateIndicators(this.audio);
	}
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.audio.serviceBound = false;
	}
}
