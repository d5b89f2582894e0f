package com.garvario.aghanisaudi2016;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Utilities about display features.
 */
public final class DisplayUtils {

    /**
     * Returns true when the display is taller than 500 pixels, or when it cannot be measured.
     */
    public static boolean isTallScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null) {

            // An Activity reads metrics from its window's default display; any other context falls
            // back to its resources' display metrics.
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            } else {
                Resources resources = context.getResources();
                metrics = new DisplayMetrics();
                if (resources != null) {
                    metrics = resources.getDisplayMetrics();
                }
            }
        }

        // A null context counts as tall. The comparison is strict, so exactly 500 pixels is not
        // tall.
        return context == null || metrics == null || metrics.heightPixels > 500;
    }

}
