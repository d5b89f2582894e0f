/*
 * Scrolls the given view to the activity's infoScrollY with x fixed at 0, reading that value when
 * run rather than when constructed.
 */
package com.garvario.aghanisaudi2016;

import android.widget.ScrollView;

final class LegacyScrollToRunnable implements Runnable {

  final Audio69763 audio;
  final ScrollView scrollView;

  LegacyScrollToRunnable(final Audio69763 audio, final ScrollView scrollView) {
    this.audio = audio;
    this.scrollView = scrollView;
  }

  @Override public final void run() {
    scrollView.scrollTo(0, audio.infoScrollY);
  }
}
