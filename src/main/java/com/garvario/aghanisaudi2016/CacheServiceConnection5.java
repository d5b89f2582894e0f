/*
 * On connect, stores the cache service, raises pendingFlag and asks the service to load its state
 * from a fixed file name. On disconnect, it lowers the flag and calls clearAudioCache on the
 * activity.
 */
package com.garvario.aghanisaudi2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

  final Audio69644 activity;

  CacheServiceConnection5(final Audio69644 activity) {
    this.activity = activity;
  }

  @Override public final void onServiceConnected(final ComponentName name, final IBinder service) {
    activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    activity.pendingFlag = true;

    activity.audioCacheService.requestLoad("Audio69644_cache.dat");

    Audio69644.cacheLoggingEnabled();
  }

  @Override public final void onServiceDisconnected(final ComponentName name) {
    activity.pendingFlag = false;

    activity.clearAudioCache();

    Audio69644.cacheLoggingEnabled();
  }

}
