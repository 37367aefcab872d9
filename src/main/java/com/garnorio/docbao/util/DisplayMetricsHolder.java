/*
 * Static cache of screen sizes, plus a single Gson instance the whole app shares.
 */
package com.garnorio.docbao.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

/**
 * Screen sizes the lists use (measured by StartActivity at start, or by update()), and the Gson
 * the app uses for its stored article lists.
 */
public class DisplayMetricsHolder {
    public static int widthPx;
    public static int heightPx;
    public static int widthDp;
    public static int coverWidth;
    public static int coverHeight;

    /**
     * One Gson is reused for every parse; Gson instances can be shared across threads.
     */
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    /**
     * Measures the screen from context into the sizes above, the way StartActivity does. Without
     * force, sizes already measured are kept.
     */
    public static void update(Context context, boolean force) {
        // widthPx stays 0 until the first measurement, so it marks whether update has run.
        if (!force && widthPx > 0) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthPx = metrics.widthPixels;
        heightPx = metrics.heightPixels;
        widthDp = Math.round(widthPx / metrics.density);
        // Example: a screen 720 px wide at density 2 gives widthDp 360, coverWidth floor(171.4) =
        // 171 and coverHeight 150.
        coverWidth = (int) Math.floor(widthPx / 4.2);
        coverHeight = (int) Math.floor(widthPx / 4.8);
    }
}
