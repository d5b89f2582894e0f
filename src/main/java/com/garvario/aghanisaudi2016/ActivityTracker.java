package com.garvario.aghanisaudi2016;

import android.app.Activity;
import android.util.Log;

/**
 * Lifecycle hooks of the analytics stand-in (see Analytics): each one only records the screen and
 * the step in the local log; nothing is sent anywhere.
 */
final class ActivityTracker {

    /**
     * This is the same tag Analytics and AppInitializer use, so one log filter shows every
     * analytics line.
     */
    private static final String TAG = "Analytics";

    static void onCreate(Activity activity) {
        record(activity, "created");
    }

    static void onStart(Activity activity) {
        record(activity, "started");
    }

    static void onResume(Activity activity) {
        record(activity, "resumed");
    }

    static void onPause(Activity activity) {
        record(activity, "paused");
    }

    static void onStop(Activity activity) {
        record(activity, "stopped");
    }

    static void onDestroy(Activity activity) {
        record(activity, "destroyed");
    }

    /**
     * Called without a screen when an expandable playlist is about to be refreshed on return.
     */
    static void onRestart() {
        Log.d(TAG, "restarted");
    }

    static void onBackPressed(Activity activity) {
        record(activity, "back pressed");
    }

    private static void record(Activity activity, String step) {
        // Only the simple class name is logged. For example, a screen class named Player logs
        // "Player resumed" in onResume.
        Log.d(TAG, activity.getClass().getSimpleName() + " " + step);
    }

}
