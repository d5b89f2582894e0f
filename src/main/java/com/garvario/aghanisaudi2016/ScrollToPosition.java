/*
 * When run, scrolls the given view to the owner's saved mTrackInfoScrollY, keeping x at 0.
 */
package com.garvario.aghanisaudi2016;

import android.widget.ScrollView;

final class ScrollToPosition
implements Runnable {
	final Audio69762 audio;
	final ScrollView view;
	ScrollToPosition(Audio69762 anon1, ScrollView anon2) {
		super();
		this.audio = anon1;
		this.view = anon2;
	}
	@Override
	public final void run() {
		this.view.scrollTo(0, this.audio.mTrackInfoScrollY);
	}
}
