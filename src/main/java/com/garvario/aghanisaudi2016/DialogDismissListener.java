/*
 * Clears showingTrackInfo on the Audio69619 for any dialog button; which is ignored, so every
 * button acts alike.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	final Audio69619 activity;

	DialogDismissListener(Audio69619 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
