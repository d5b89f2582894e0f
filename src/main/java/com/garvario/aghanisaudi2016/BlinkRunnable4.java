/*
 * Each run flips the current-time view between visible and invisible, using dirty as the phase: a
 * run with dirty true shows it and the next run hides it.
 */
package com.garvario.aghanisaudi2016;

import android.view.View;

final class BlinkRunnable4 implements Runnable {

  final Audio69644 activity;

  BlinkRunnable4(final Audio69644 activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    if (activity.timeCurrent != null) {
      if (activity.dirty) {
        activity.timeCurrent.setVisibility(View.VISIBLE);
      }
      else {
        activity.timeCurrent.setVisibility(View.INVISIBLE);
      }

      activity.dirty = !activity.dirty;
    }
  }

}
