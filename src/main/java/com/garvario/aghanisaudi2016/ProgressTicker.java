package com.garvario.aghanisaudi2016;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable again and again on the main thread while blinking, so that the screens can blink
 * the current time while the player is paused.
 */
public class ProgressTicker {

	/** Time between two runs, so the time label is shown and hidden once a second. */
	private static final long INTERVAL_MILLIS = 500;

	/**
	 * The main looper, so the Runnable may touch views wherever the ticker was made.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable runnable;
	private boolean blinking;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Checked so a tick that runs after stopBlinking() does not post itself again.
			if (blinking) {
				runnable.run();
				handler.postDelayed(this, INTERVAL_MILLIS);
			}
		}
	};

	public ProgressTicker(Runnable runnable) {
		super();
		this.runnable = runnable;
	}

	/** Starts running the Runnable now and then every interval; does nothing if already blinking. */
	public void startBlinking() {
		// Without this guard a second chain of ticks would double the blink rate.
		if (!blinking) {
			blinking = true;
			handler.post(tick);
		}
	}

	/** Stops the runs; the caller makes the view visible again. */
	public void stopBlinking() {
		blinking = false;
		handler.removeCallbacks(tick);
	}
}
