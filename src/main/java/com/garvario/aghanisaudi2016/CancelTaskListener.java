package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog interrupts the track info task and cleans up.
 */
final class CancelTaskListener
implements DialogInterface.OnCancelListener {
	final Audio69639 audio;
	CancelTaskListener(Audio69639 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task running, cancelling does nothing and dialog 3 is not removed here.
		if (this.audio.trackInfoTask != null) {
			this.audio.trackInfoTask.cancel(true);
			Audio69639.access$5100(this.audio);
			Audio69639.access$4400(this.audio);
			this.audio.removeDialog(3);
		}
	}
}
