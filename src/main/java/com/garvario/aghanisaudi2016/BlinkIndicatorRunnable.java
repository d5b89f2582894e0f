/*
 * Each run flips the player's current-time view between visible and invisible and inverts the
 * shared blinkOn flag, so runs alternate. It does nothing while that view is null and does not
 * reschedule itself.
 */
package com.garvario.aghanisaudi2016;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    final Audio69585 audio;

    BlinkIndicatorRunnable(final Audio69585 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkOn) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkOn = !this.audio.blinkOn;
        }
    }
}
