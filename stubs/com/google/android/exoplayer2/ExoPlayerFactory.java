// Stand-in for ExoPlayer's ExoPlayerFactory (not served here). Its one caller,
// ArcVideoFragment2.playExoVideo, is never called: video plays through android.widget.VideoView,
// so no player is built here.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        // Always throws here, where ExoPlayer's factory returns a working player.
        throw new UnsupportedOperationException("ExoPlayer is not available here");
    }
}
