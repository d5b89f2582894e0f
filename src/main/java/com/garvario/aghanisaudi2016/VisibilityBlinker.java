/*
 * Each run flips the owner's current-time view between VISIBLE and INVISIBLE, with extraFlag as
 * the phase: true shows the view, false hides it, then the flag toggles. Without a view it does
 * nothing.
 */
package com.garvario.aghanisaudi2016;

final class VisibilityBlinker
implements Runnable {
	final Audio69631 owner;
	VisibilityBlinker(Audio69631 anon1) {
		super();
		this.owner = anon1;
	}
	@Override
	public final void run() {
		boolean nextVisible;
		if (this.owner.currentTimeView == null) {
		} else {
			if (this.owner.extraFlag) {
				this.owner.currentTimeView.setVisibility(0);
			} else {
				this.owner.currentTimeView.setVisibility(4);
			}
			if (this.owner.extraFlag) {
				nextVisible = false;
			} else {
				nextVisible = true;
			}
			this.owner.extraFlag = nextVisible;
		}
	}
}
