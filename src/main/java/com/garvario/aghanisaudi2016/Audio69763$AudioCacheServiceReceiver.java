/*
 * Broadcast receiver with a package-visible activity reference; onReceive only evaluates a static
 * Audio69763 flag and takes no other step.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69763$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio69763 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    Audio69763.isCacheDebugEnabled();
  }
}
