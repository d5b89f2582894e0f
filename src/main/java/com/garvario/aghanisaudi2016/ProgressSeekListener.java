/*
 * Applies user drags on an Audio69610 seek bar. The service seeks to the new position only while
 * isPlayingCurrentPlaylist holds, and the current-time text follows the drag either way. Changes
 * made by code, not the user, are ignored.
 */
package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio69610 activity;

	ProgressSeekListener(Audio69610 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser && activity.audioService != null) {
			if(activity.isPlayingCurrentPlaylist()) {
				activity.audioService.seekTo(progress);
			}

			Audio69610.setCurrentTimeFor(activity, Audio69610
					.formatTime(progress));
		}

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) { }
}
