/*
 * Copies the service's position into the seek bar and time text. While the service is playing, it
 * posts activity.progressRunnable again after 1000 ms, so updates stop when playback stops. A
 * position of -1 shows 0:00, and with no seek bar the player state is refreshed instead.
 */
package com.garvario.aghanisaudi2016;

final class ProgressUpdater implements Runnable {
	final Audio69619 activity;

	ProgressUpdater(Audio69619 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if(activity.audioService != null) {
			if(activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				if(position != -1) {
					activity.seekBar.setProgress(position);
					Audio69619.setCurrentTimeText(activity, Audio69619
							.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					Audio69619.setCurrentTimeText(activity, "0:00");
				}

				if(activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressRunnable,
							1000L);
				}
			} else {
				Audio69619.refreshPlayerState();
			}
		}

	}
}
