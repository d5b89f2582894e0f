/*
 * Each run flips the owner's current-time view between VISIBLE and INVISIBLE, with deferredRefresh
 * as the phase: true shows the view, false hides it, then the flag toggles. Without a view it does
 * nothing.
 */
package com.garvario.aghanisaudi2016;

final class VisibilityBlinker2
implements Runnable {
	final Audio69763 audio;
	VisibilityBlinker2(Audio69763 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void run() {
		boolean nextVisible;
		if (this.audio.currentTimeView == null) {
		} else {
			if (this.audio.deferredRefresh) {
				this.audio.currentTimeView.setVisibility(0);
			} else {
				this.audio.currentTimeView.setVisibility(4);
			}
			if (this.audio.deferredRefresh) {
				nextVisible = false;
			} else {
				nextVisible = true;
			}
			this.audio.deferredRefresh = nextVisible;
		}
	}
}
