/*
 * Removes dialog 3 and shows the unable_to_get_track_info text as a long toast.
 */
package com.garvario.aghanisaudi2016;

import android.widget.Toast;

final class TrackInfoToastTask
implements Runnable {
	final Audio69631 audio;
	TrackInfoToastTask(Audio69631 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
	}
}
