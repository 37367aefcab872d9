// Stand-in for ExoPlayer's Util (not served here): only getUserAgent, a user-agent string naming the
// application and the Android release.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // The real method also adds a slash and the app's version name after the name, and an
        // ExoPlayer library tag at the end.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
