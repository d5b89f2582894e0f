/*
 * When the dialog is cancelled while an info task exists, this cancels the task with interruption
 * allowed. It then runs the activity's track-info update and reset helpers and removes dialog 3.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnCancelListener {
	final Audio69619 activity;

	CancelDownloadListener(Audio69619 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(activity.infoTask != null) {
			activity.infoTask.cancel(true);
			Audio69619.updateTrackInfoDialog(activity);
			Audio69619.resetTrackInfo(activity);
			activity.removeDialog(3);
		}

	}
}
