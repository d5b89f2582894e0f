package com.garvario.aghanisaudi2016;

import android.content.Context;
import android.util.Log;

/**
 * One-time set-up hook of the analytics stand-in (see Analytics). Every screen calls it at the end
 * of onCreate, also after a rotation, so only the first call does anything: it records the start
 * in the local log. Nothing is sent anywhere.
 */
final class AppInitializer {

    /**
     * This is static, so it lasts as long as the process. It is read and set without locking, and
     * every caller is a screen's onCreate on the main thread.
     */
    private static boolean initialized;

    static void initialize(Context context) {
        if (!initialized) {
            initialized = true;
            Log.d("Analytics", "app initialized from " + context.getClass().getSimpleName());
        }
    }

}
