// Stand-in for ExoPlayer's DefaultTrackSelector (not served here): an argument of the never-run
// player set-up in ArcVideoFragment2.playExoVideo.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    /**
     * The factory is ignored here, unlike ExoPlayer, which selects tracks with it.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
