package com.garvario.aghanisaudi2016;

import android.util.Log;

/**
 * Stand-in for the set-up step of the analytics service the app was built with, which is not
 * part of this project. It only records the call in the local log; nothing is sent anywhere.
 */
final class AnalyticsHelper {

    /**
     * Called by the About dialog before it asks Analytics whether a notice is required.
     */
    static void initialize() {
        // Unlike AppInitializer there is no once-only guard, so every About dialog logs this
        // again.
        Log.d("Analytics", "initialize");
    }

}
