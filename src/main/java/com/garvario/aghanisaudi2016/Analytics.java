package com.garvario.aghanisaudi2016;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service the app was built with, which is not part of this project.
 * Every call only records what it was given in the local log (tag "Analytics"); nothing is
 * collected, stored or sent anywhere. Because nothing is collected, no notice is needed.
 */
final class Analytics {

    private static final String TAG = "Analytics";

    /**
     * Called once in onCreate of every screen.
     */
    static void initAnalytics(Context context) {
        // This runs again after every rotation, so one screen can log several init lines.
        Log.d(TAG, "init " + context.getClass().getSimpleName());
    }

    /**
     * Called in onStart with the screen's category ("Audio").
     */
    static void startSession(Context context, String screen) {
        // For example, a screen class named Player passing "Audio" logs "start session Player
        // Audio".
        Log.d(TAG, "start session " + context.getClass().getSimpleName() + " " + screen);
    }

    /**
     * Called in onStop; ends what startSession began.
     */
    static void endSession(Context context) {
        Log.d(TAG, "end session " + context.getClass().getSimpleName());
    }

    /**
     * An event such as ("Audio", "Play", screen name) or ("Audio", "Show Track Info", "7.html").
     */
    static void trackEvent(String category, String action, String label) {
        Log.d(TAG, "event " + category + " / " + action + " / " + label);
    }

    /**
     * The second event form, used for "Refresh" (null label) and "Show Track Info" errors.
     */
    static void trackEventWithLabel(String category, String action, String label) {
        // A null label is logged as the text "null", because string concatenation does not throw
        // on null.
        Log.d(TAG, "event with label " + category + " / " + action + " / " + label);
    }

    /**
     * An action on the About dialog.
     */
    static void logAction(String category, String action) {
        Log.d(TAG, "action " + category + " / " + action);
    }

    /**
     * False: the stand-in collects nothing.
     */
    static boolean isEnabled() {
        return false;
    }

    /**
     * False: with nothing collected the About dialog shows no analytics notice.
     */
    static boolean isNoticeRequired(Context context) {
        // The context is not read; the result is false for every screen.
        return false;
    }

}
