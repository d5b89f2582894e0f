/*
 * Reacts to broadcasts from the playlist manager service for the owning screen. A loaded or
 * expanded playlist replaces the screen's playlist, takes the stored repeat and shuffle modes, is
 * pushed to the service and is bound to the list. A load that fails starts an expansion from
 * resources, and an expansion error only stops the refresh spinner. Whether the service follows
 * the new playlist is decided before the screen's playlist field is replaced, because that test
 * compares the service's playlist with the old one.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69651$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio69651 activity;
    
    public Audio69651$PlaylistManagerReceiver(Audio69651 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service only takes the new playlist when it has none or already plays this one.
            boolean updateService = !(this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));

            // The modes are read from preferences before the swap, so the user's last choice
            // overrides whatever modes the loaded playlist carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            // The manager hands its result over through a static slot, not through the intent; an
            // empty slot leaves the screen as it was and skips the spinner logic.
            Playlist loaded = Audio69651_PlaylistManager.getCurrentPlaylist();
            if(loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindPlaylistAdapter(this.activity.getListView());
                this.activity.updateShuffleIcon(this.activity.getShuffleMode());
                this.activity.updateRepeatIcon(this.activity.getRepeatMode());
                // Only this path saves the playlist back; the expand request already carries
                // SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                if(updateService) {
                    // audioService cannot be null here, because updateService is false whenever it
                    // is null.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.playlistChanged();
                }

                this.activity.updateSeekBar();
                // The blink is restarted only when the service is paused on this same playlist, so
                // a reloaded list shows the paused state again.
                if((this.activity.audioService == null) || (!this.activity.isPlaylistActive()) || (this.activity.audioService.getState() != PlaybackState.Paused)) {
                    return;
                }
                else {
                    if(this.activity.controlsHelper == null) {
                        return;
                    }
                    else {
                        this.activity.controlsHelper.startBlinking();
                        return;
                    }
                }
            }
        }
        else if("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded from its saved file is rebuilt from the resource
            // arrays, and the result arrives later as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        }
        else if("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = !(this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            Playlist expanded = Audio69651_PlaylistManager.getCurrentPlaylist();
            if(expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindPlaylistAdapter(this.activity.getListView());
                this.activity.updateShuffleIcon(this.activity.getShuffleMode());
                this.activity.updateRepeatIcon(this.activity.getRepeatMode());
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.playlistChanged();
                }
            }

            // The refresh spinner is hidden even when the manager's slot held no playlist.
            this.activity.hideRefreshProgress();
        }
        else if(!"com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if(!"com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.ERROR".equals(action)) {
                return;
            }
            else {
                String status = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS");
                if(status == null) {
                    return;
                }
                else {
                    // valueOf throws IllegalArgumentException when the status name is not a
                    // PlaylistStatus constant.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch(playlistStatus) {
                        // Only an expansion failure needs the spinner stopped; other error
                        // statuses leave the screen as it is.
                        case ERROR_EXPANDING: {
                            this.activity.hideRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                    return;
                }
            }
        }
    }
}
