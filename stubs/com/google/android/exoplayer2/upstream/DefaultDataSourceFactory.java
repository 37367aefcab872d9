// Stand-in for ExoPlayer's DefaultDataSourceFactory (not served here): an argument of the never-run
// player set-up in ArcVideoFragment2.playExoVideo.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {

    /**
     * Both arguments are ignored here; the real factory builds data sources using the user agent.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
