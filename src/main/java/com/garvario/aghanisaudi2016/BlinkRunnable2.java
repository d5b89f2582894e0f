/*
 * Toggles the Audio69619 current-time view between visible (0) and invisible (4) on each run. The
 * activity's justProgressDialog flag holds the blink phase.
 */
package com.garvario.aghanisaudi2016;

final class BlinkRunnable2 implements Runnable {
	final Audio69619 activity;

	BlinkRunnable2(Audio69619 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if(activity.currentTimeView != null) {
			if(activity.justProgressDialog) {
				activity.currentTimeView.setVisibility(0);
			} else {
				activity.currentTimeView.setVisibility(4);
			}

			activity.justProgressDialog = !activity.justProgressDialog;
		}

	}
}
