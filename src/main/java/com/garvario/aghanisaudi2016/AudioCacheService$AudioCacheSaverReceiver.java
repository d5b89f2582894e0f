/*
 * Handles the saver's result broadcasts for the owning service. A SAVED, CANCELLED or ERROR
 * broadcast counts only when its file name matches service.savingFile. It is re-announced under
 * the service's own action, the saving flag and file are cleared, and any load queued by
 * requestLoad is then started. So a load that waited for a save goes ahead however the save ended.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.garvario.aghanisaudi2016.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FILENAME");

            // Ignores results for a save that is no longer current, such as one whose name differs
            // because a later saveCache replaced savingFile.
            if (fileName == null || !fileName.equals(service.savingFile)) return;

            service.broadcastSaved(fileName);
            service.saving = false;
            service.savingFile = "";

            // Example: requestLoad("b.dat") while a.dat is loaded sets pendingLoadFile to b.dat
            // and saves a.dat; this result for a.dat then starts loading b.dat. The reset after
            // the call also clears the name when loadCache returned early.
            if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                service.loadCache(service.pendingLoadFile);
                service.pendingLoadFile = "";
            }

        } else if ("com.garvario.aghanisaudi2016.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FILENAME");

            if (fileName == null || !fileName.equals(service.savingFile)) return;

            service.broadcastCancelled(fileName);
            service.saving = false;
            service.savingFile = "";

            if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                service.loadCache(service.pendingLoadFile);
                service.pendingLoadFile = "";
            }

        } else if ("com.garvario.aghanisaudi2016.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FILENAME");

            if (fileName == null || !fileName.equals(service.savingFile)) return;

            service.broadcastError();
            service.saving = false;
            service.savingFile = "";

            if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                service.loadCache(service.pendingLoadFile);
                service.pendingLoadFile = "";
            }

        }
    }
}
