package com.garvario.aghanisaudi2016;

import android.view.View;

/**
 * Each run flips the blink view once. The caller must repost it to keep the view blinking.
 */
final class BlinkRunnable4 implements Runnable {

  final Audio69644 activity;

  BlinkRunnable4(final Audio69644 activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    if (activity.blinkView != null) {
      // Applies the current flag and then inverts it, so runs alternate between visible and
      // invisible.
      if (activity.blinkVisible) {
        activity.blinkView.setVisibility(View.VISIBLE);
      }
      else {
        activity.blinkView.setVisibility(View.INVISIBLE);
      }

      activity.blinkVisible = !activity.blinkVisible;
    }
  }

}
