package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio69575 activity;

	SeekBarListener(Audio69575 context)
	{
		super();
		this.activity = context;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only seek from user changes.
		if (fromUser && (activity.audioService != null))
		{
			// If this is the service's queue, seek it. If not, don't.
			if (activity.isServicePlayingPlaylist()) activity.audioService.seekTo(progress);
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		// Implement if needed.
	}

	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		// Implement if needed.
	}
}
