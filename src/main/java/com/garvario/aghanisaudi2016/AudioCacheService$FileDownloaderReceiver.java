/*
 * Mirrors download progress from FileDownloader into the service's cache and re-broadcasts it
 * under the service's own actions. Every branch needs a non-empty FROM_URI that the current cache
 * already holds, so progress for other resources is ignored. DOWNLOADING and DOWNLOADED forward
 * the target path, and DOWNLOADED also marks the item downloaded and passes the autoplay flag on.
 * CANCELLED only records the state, while ERROR records it and sends one of two error broadcasts.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.garvario.aghanisaudi2016.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0) return;
            // The cache may have been replaced by a loaded one since the download started; items
            // it lacks are skipped.
            if (!service.cache.hasItem(fromUri)) return;

            String toPath = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.TO_PATH");

            service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
            service.broadcastDownloading(fromUri, toPath);
        }

        // Starts a new if chain instead of continuing the one above; since the actions differ, at
        // most one branch still runs.
        if ("com.garvario.aghanisaudi2016.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0) return;
            if (!service.cache.hasItem(fromUri)) return;

            String toPath = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.TO_PATH");

            // Sets the downloaded flag as well as the state; deleteCached later clears the flag
            // when the file is gone.
            service.cache.setDownloaded(fromUri, true);
            service.cache.setStatus(fromUri, CacheState.DOWNLOADED);

            boolean autoplay = intent.getBooleanExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
            service.broadcastDownloaded(fromUri, toPath, autoplay);

        } else if ("com.garvario.aghanisaudi2016.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0) return;
            if (!service.cache.hasItem(fromUri)) return;

            service.cache.setStatus(fromUri, CacheState.CANCELLED);

        } else if ("com.garvario.aghanisaudi2016.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0) return;
            if (!service.cache.hasItem(fromUri)) return;

            service.cache.setStatus(fromUri, CacheState.ERROR);

            String errorMessage = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
            // A non-empty message goes through broadcastFileError, which places it in the FILE
            // extra; otherwise a generic error with an empty FILE is sent.
            if (errorMessage != null && errorMessage.length() > 0) {
                service.broadcastFileError(errorMessage);
            } else {
                service.broadcastError();
            }
        }
    }
}
