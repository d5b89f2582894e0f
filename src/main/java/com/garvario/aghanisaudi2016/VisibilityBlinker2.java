package com.garvario.aghanisaudi2016;

/**
 * Toggles the blink view on each run; when there is no view, the state is left unchanged.
 */
final class VisibilityBlinker2
implements Runnable {
	final Audio69641 audio;
	VisibilityBlinker2(Audio69641 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void run() {
		boolean nextVisible;
		if (this.audio.blinkView == null) {
		} else {
			if (this.audio.blinkVisible) {
				this.audio.blinkView.setVisibility(0);
			} else {
				this.audio.blinkView.setVisibility(4);
			}
			if (this.audio.blinkVisible) {
				nextVisible = false;
			} else {
				nextVisible = true;
			}
			this.audio.blinkVisible = nextVisible;
		}
	}
}
