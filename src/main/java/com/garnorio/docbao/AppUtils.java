/*
 * Collects static helpers that work through a Context or fixed formats rather than instance state;
 * the only shared objects are one Random for the number helpers and the constants below.
 * Preferences go through the default SharedPreferences, and getPref turns a missing key into "" so
 * callers can compare strings without null checks. parseTime and formatTime convert between the
 * server's date text, epoch milliseconds and the list text. getMenuIconState picks a state that a
 * ToolbarController then applies to the toolbar's navigation icon.
 */
package com.garnorio.docbao;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the whole app: preferences (the default SharedPreferences, a missing
 * key reads as ""), random numbers, logging, article times, screen sizes and the toolbar menu
 * icon.
 */
public class AppUtils {

    /**
     * One tag for all three log helpers, so the app's lines can be filtered under a single name.
     */
    private static final String TAG = "docbao";

    /** Article dates as the news server sends them. */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** How a time is shown in the lists. */
    private static final String DISPLAY_FORMAT = "HH:mm dd/MM/yyyy";

    /** Menu icon states, kept as the level of the toolbar's navigation drawable. */
    private static final int ICON_BURGER = 0;
    private static final int ICON_ARROW = 1;

    /**
     * One generator shared by randomInt and randomString.
     */
    private static final Random random = new Random();

    // ---- preferences ----

    public static String getPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setPref(Context context, String key, String value) {
        // commit() writes synchronously, so a getPref right after this call already sees the new
        // value, as the menu toggles rely on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /** 1 when night mode ("color" = "1") is on, otherwise 0. */
    public static int getThemeMode(Context context) {
        // A missing key reads "", which is not "1", so night mode stays off until the key is set.
        return getPref(context, "color").equalsIgnoreCase("1") ? 1 : 0;
    }

    // ---- random numbers: a value from min to max, both included ----

    public static int randomInt(int max, int min) {
        // max comes first. Example: randomInt(5, 2) calls nextInt(4), which gives 0 to 3, so the
        // result is 2 to 5; a max below min makes nextInt throw IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    /** length random letters a to z. */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // A length of 0 or less skips the loop and returns "".
            builder.append((char) ('a' + random.nextInt(26)));
        }
        return builder.toString();
    }

    // ---- logging ----

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logMessage(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    // ---- time ----

    /**
     * Milliseconds of an article date ("yyyy-MM-dd HH:mm:ss"); any other text throws
     * IllegalArgumentException.
     */
    public static long parseTime(String date) {
        try {
            // A new formatter each call, because SimpleDateFormat keeps parse state and loaders
            // run on other threads; Locale.US fixes the digits, and the text is read in the
            // device's default time zone.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date: " + date, e);
        }
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.US).format(time);
    }

    // ---- device ----

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, so the height falls back
        // to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---- toolbar menu icon ----

    /** The icon state shown for a menu position: 0 the burger (menu), any other the back arrow. */
    public static int getMenuIconState(int position) {
        // Example: position 2 gives ICON_ARROW, level 1.
        return position == 0 ? ICON_BURGER : ICON_ARROW;
    }

    public static ToolbarController getToolbarController(Toolbar toolbar) {
        return new ToolbarController(toolbar);
    }

    /**
     * Switches the toolbar's navigation icon (the material-menu drawable) between its states by
     * setting the drawable's level.
     */
    public static class ToolbarController {
        private final Toolbar toolbar;

        ToolbarController(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        public void setIconState(int iconState) {
            Drawable icon = toolbar.getNavigationIcon();
            if (icon != null) {
                // A toolbar without a navigation icon is left unchanged.
                icon.setLevel(iconState);
            }
        }
    }
}
