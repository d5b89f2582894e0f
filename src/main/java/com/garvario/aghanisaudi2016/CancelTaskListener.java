/*
 * When the dialog is cancelled while an info task exists, it cancels that task with interruption,
 * clears the owner's track-info item and task, and removes dialog 3. With no task it does nothing.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class CancelTaskListener
implements DialogInterface.OnCancelListener {
	final Audio69585 audio;
	CancelTaskListener(Audio69585 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.audio.infoTask != null) {
			this.audio.infoTask.cancel(true);
			Audio69585.clearTrackInfoItem(this.audio);
			Audio69585.clearInfoTask(this.audio);
			this.audio.removeDialog(3);
		}
	}
}
