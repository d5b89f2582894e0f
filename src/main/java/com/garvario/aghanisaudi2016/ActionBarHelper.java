package com.garvario.aghanisaudi2016;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar shared by all playlist screens: its theme and set-up, the app-wide menu items
 * (About) and their handling with Up, and the name used in the "listening to" text.
 */
final class ActionBarHelper {

    /**
     * The app has one theme, the one the manifest names; it is index 0.
     */
    static final int DEFAULT_THEME = 0;

    /**
     * Dialog id of the About dialog in every screen.
     */
    private static final int ABOUT_DIALOG = 0;

    /**
     * The theme index of the screen; read once, while the screen's field is still -1.
     */
    static int getThemeIndex(Context context) {
        // Every context gets index 0, so callers comparing with DEFAULT_THEME always take the
        // default-theme path.
        return DEFAULT_THEME;
    }

    /**
     * Shows the icon rather than the logo unless useLogo, and makes the icon an Up button when
     * homeAsUp is true.
     */
    static void configureActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        // Both flags follow homeAsUp, so the icon is clickable exactly when it shows the Up arrow.
        actionBar.setHomeButtonEnabled(homeAsUp);
    }

    /**
     * Applies the theme to the bar in onCreate.
     */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeIndex) {
        updateActionBarTheme(actionBar, themeIndex);
    }

    /**
     * Applies the theme to the bar again in onStart. The default theme's bar is the one the
     * manifest theme already draws, so there is nothing to override.
     */
    static void updateActionBarTheme(ActionBar actionBar, int themeIndex) {
    }

    /**
     * Adds the app-wide items after the screen's own menu: the About item.
     */
    static void inflateMenuExtras(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.about_menu, menu);
    }

    /**
     * About opens the About dialog; Up (the home icon) goes to the parent activity the manifest
     * names and closes this screen, or only closes it when there is none. Other items are left to
     * the caller.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            activity.showDialog(ABOUT_DIALOG);
            return true;
        }
        if (id == android.R.id.home) {
            String parentName = getParentActivityName(activity);
            if (parentName != null) {
                Intent upIntent = new Intent();
                upIntent.setClassName(activity, parentName);
                // CLEAR_TOP brings back the parent already on the back stack and closes the
                // screens above it, so Up does not stack a second copy.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(upIntent);
            }
            // finish runs on both paths, so Up with no declared parent acts like Back.
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * The name put into the "listening to" text when nothing is playing: the screen's title, or the
     * app name when the title is empty.
     */
    static String getDisplayName(Activity activity, int themeIndex) {
        CharSequence title = activity.getTitle();
        if (TextUtils.isEmpty(title)) {
            return activity.getString(R.string.app_name);
        }
        return title.toString();
    }

    /**
     * The parent activity the manifest declares for this screen (android:parentActivityName or the
     * android.support.PARENT_ACTIVITY meta-data), as a full class name; null if there is none.
     */
    static String getParentActivityName(Activity activity) {
        ActivityInfo info;
        try {
            info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find this activity, Up only closes the screen.
            return null;
        }
        String parentName = null;
        // parentActivityName exists only from API 16, so older releases read only the support
        // meta-data.
        if (Build.VERSION.SDK_INT >= 16) {
            parentName = info.parentActivityName;
        }
        if (parentName == null && info.metaData != null) {
            parentName = info.metaData.getString("android.support.PARENT_ACTIVITY");
        }
        // A relative name such as ".Home" gets the package name put in front, because setClassName
        // needs the full class name.
        if (parentName != null && parentName.startsWith(".")) {
            parentName = activity.getPackageName() + parentName;
        }
        return parentName;
    }

}
