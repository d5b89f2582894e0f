/*
 * Scrolls the given view to x 0 and the activity's scrollY. scrollY is read when the runnable
 * runs, not when it is built.
 */
package com.garvario.aghanisaudi2016;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
	final Audio69619 activity;
	final ScrollView view;

	ScrollRunnable3(Audio69619 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, activity.scrollY);
	}
}
