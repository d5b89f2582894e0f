package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3
implements ServiceConnection {
	final Audio69641 audio;
	PlayerServiceConnection3(Audio69641 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// Takes the player binding, then either adopts the service's non-empty playlist or gives
		// the service this screen's playlist. startOnConnect triggers the start steps.
		this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
		this.audio.serviceBound = true;
		this.audio.refreshControls();
		Audio69641 connected = this.audio;
		Audio69641.access$3900();
		if (this.audio.audioService.getState() == PlaybackState.Paused) {
			Audio69641.access$6400(this.audio);
		}
		if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
			Playlist servicePlaylist = this.audio.audioService.getPlaylist();
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				// The service playlist replaces the local one only when shouldAdopt agrees;
				// otherwise the local playlist is kept unchanged.
				if (this.audio.playlist.shouldAdopt(servicePlaylist)) {
					this.audio.playlist = servicePlaylist;
					this.audio.audioService.preparePlaylist();
					AudioService audioService = this.audio.audioService;
					Audio69641 caller = this.audio;
					audioService.updateMode(Audio69641.access$4600());
					Audio69641 owner = this.audio;
					Audio69641.access$4600();
					PlaylistAdapter adapter = ((PlaylistAdapter)this.audio.getListAdapter());
					if (adapter != null) {
						adapter.updatePlaylist(servicePlaylist);
					}
				}
			} else {
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.preparePlaylist();
				AudioService audioService = this.audio.audioService;
				Audio69641 caller = this.audio;
				audioService.updateMode(Audio69641.access$4600());
			}
			Audio69641 owner = this.audio;
			Audio69641.access$4600();
			if (this.audio.startOnConnect) {
				Audio69641.access$7200(this.audio);
				Audio69641.access$7300(this.audio);
			}
		}
		// This runs even when no playlist is set.
		Audio69641.access$6700(this.audio);
	}
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.audio.serviceBound = false;
	}
}
