// Stand-in for ExoPlayer's SimpleExoPlayer (not served here): only the type and the calls the code
// makes on it. Nothing here builds one (see ExoPlayerFactory), so the app's player fields stay null.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

/**
 * Abstract here, while ExoPlayer's SimpleExoPlayer is a concrete class.
 */
public abstract class SimpleExoPlayer {

    public abstract void prepare(ExtractorMediaSource mediaSource);

    public abstract void setPlayWhenReady(boolean playWhenReady);

    public abstract int getPlaybackState();
}
