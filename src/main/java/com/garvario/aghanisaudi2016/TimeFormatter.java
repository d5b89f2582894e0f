package com.garvario.aghanisaudi2016;

import java.util.Locale;

/**
 * Formats player positions and durations for the time labels.
 */
final class TimeFormatter {

    /**
     * Milliseconds as "m:ss" (minutes not padded, like the "0:00" the screens show by default);
     * negative values count as 0.
     */
    static String format(int milliseconds) {
        // Integer division drops partial seconds. For example, 59999 ms gives "0:59", and 3723000
        // ms gives "62:03", since there is no hour field.
        int seconds = Math.max(milliseconds, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

}
