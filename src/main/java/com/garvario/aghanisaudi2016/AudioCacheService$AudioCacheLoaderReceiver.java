/*
 * Handles the loader's result broadcasts for the owning service. Each of the three outcomes counts
 * only when its file name matches service.loadingFile. It is then re-broadcast under the service's
 * own action, and the loading flag and file are cleared. On success the parcelled map replaces the
 * service's cache, and its name becomes the file to save later.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.garvario.aghanisaudi2016.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FILENAME");

            // Drops late or foreign results so a superseded load never overwrites the current
            // cache. For example, a LOADED for a.dat while loadingFile is b.dat is ignored.
            if (fileName == null || !fileName.equals(service.loadingFile)) return;

            service.pendingSaveFile = fileName;
            service.cache = (AudioCacheMap) intent.getParcelableExtra("com.garvario.aghanisaudi2016.extra.AUDIO_CACHE");

            if (fileName.equals(service.pendingLoadFile)) {
                service.pendingLoadFile = "";
            }

            // The listener set in onCreate stays on the discarded map, so the new map is given a
            // LoaderCallback bound to this receiver.
            service.cache.setListener(new LoaderCallback(this));

            service.broadcastLoaded(fileName);
            service.loading = false;
            service.loadingFile = "";

        } else if ("com.garvario.aghanisaudi2016.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FILENAME");

            if (fileName == null || !fileName.equals(service.loadingFile)) return;

            service.broadcastCancelled(fileName);
            service.loading = false;
            service.loadingFile = "";

        } else if ("com.garvario.aghanisaudi2016.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FILENAME");

            if (fileName == null || !fileName.equals(service.loadingFile)) return;

            service.broadcastError();
            service.loading = false;
            service.loadingFile = "";

        }
    }
}
