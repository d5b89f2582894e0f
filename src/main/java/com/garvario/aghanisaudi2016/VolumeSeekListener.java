/*
 * Handles user drags on an Audio69619 seek bar. The service seeks only while isPlayingPlaylist
 * holds, and the current-time text always follows the dragged position. Changes made by code, not
 * the user, are ignored.
 */
package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio69619 activity;

	VolumeSeekListener(Audio69619 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser && activity.audioService != null) {
			if(activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}

			Audio69619.setCurrentTimeText(activity, Audio69619
					.formatTime(progress));
		}

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) { }
}
