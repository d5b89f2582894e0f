package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Manages state for the service.
 */
final class PlaybackServiceConnection implements ServiceConnection
{
	final Audio69575 activity;
	
	PlaybackServiceConnection(Audio69575 context)
	{
		super();
		this.activity = context;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// Get a local instance of the binder and service.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;

		// Refresh the controls for the UI.
		activity.updateSeekBar();
		// The service is still read here without a null check, so a binder returning no service
		// would fail at this point.

		// Reflect a paused service in the controls.
		if (activity.audioService.getState() == PlaybackState.Paused) activity.startBlinking();

		// Share a playlist between this activity and the service.
		if ((activity.playlist != null) && (activity.audioService != null))
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// An empty service playlist is treated the same as none, and ours replaces it.
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
			{
				// No playlist in the service; give it ours
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.playlistChanged();
				activity.audioService.setAutoPlay(false);
			}
			else
			{
				// Adopt the service's playlist if it matches ours.
				if (activity.playlist.isSamePlaylist(servicePlaylist))
				{
					// After adoption the activity and the service share one playlist instance, and
					// the adapter is pointed at it as well.
					activity.playlist = servicePlaylist;
					activity.audioService.playlistChanged();
					activity.audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) adapter.setPlaylist(servicePlaylist);
				}
			}

			// Refresh the track lists if that was pending.
			if (activity.pendingTrackSync)
			{
				activity.playTrack(0);
				activity.pendingTrackSync = false;
			}
		}

		// Refresh the shuffle and repeat indicators.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// The service reference itself is kept; only the bound flag changes.
		activity.serviceBound = false;
	}
}
