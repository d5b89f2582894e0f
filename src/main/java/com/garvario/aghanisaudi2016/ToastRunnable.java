/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.garvario.aghanisaudi2016;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	final Audio69619 activity;

	ToastRunnable(Audio69619 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
