package com.garvario.aghanisaudi2016;

/**
 * Handles the asynchronous progress update for the seek bar and time readout.
 */
final class ProgressUpdateRunnable implements Runnable
{
	final Audio69575 activity;

	ProgressUpdateRunnable(Audio69575 context)
	{
		super();
		this.activity = context;
	}

	public final void run()
	{
		if (activity.audioService != null)
		{
			// Do whatever housekeeping is needed.
			if (activity.seekBar != null)
			{
				// If we're not playing, we should stop.
				int progress = activity.audioService.getPosition();
				// A progress of -1 means no position; it is still passed to the seek bar, and the
				// readout shows zero.
				if (progress != -1)
				{
					// Update the seek bar and time readout.
					activity.seekBar.setProgress(progress);
					activity.setCurrentTime(TimeFormatter.format(progress));
				}
				else
				{
					// Set the 0 values and stop.
					activity.seekBar.setProgress(progress);
					activity.setCurrentTime("0:00");
				}

				// Only run again if playing.
				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.seekBarUpdater, 1000);
				}
			}
		}
	}
}
