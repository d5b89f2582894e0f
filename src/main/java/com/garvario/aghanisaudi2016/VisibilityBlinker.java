package com.garvario.aghanisaudi2016;

/**
 * Each run flips the blink view once; repeated posting produces the blinking.
 */
final class VisibilityBlinker
implements Runnable {
	final Audio69639 owner;
	VisibilityBlinker(Audio69639 anon1) {
		super();
		this.owner = anon1;
	}
	@Override
	public final void run() {
		boolean nextVisible;
		// With no view attached, run does nothing and blinkVisible is not toggled.
		if (this.owner.blinkView == null) {
		} else {
			if (this.owner.blinkVisible) {
				// Setting 0 shows the view and 4 hides it while keeping its layout space.
				this.owner.blinkView.setVisibility(0);
			} else {
				this.owner.blinkView.setVisibility(4);
			}
			if (this.owner.blinkVisible) {
				nextVisible = false;
			} else {
				nextVisible = true;
			}
			this.owner.blinkVisible = nextVisible;
		}
	}
}
