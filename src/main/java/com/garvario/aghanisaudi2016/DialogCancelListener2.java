/*
 * Clears showingTrackInfo on the Audio69619 when the dialog this listener is attached to is
 * cancelled.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio69619 activity;

	DialogCancelListener2(Audio69619 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
