// Stand-in for ExoPlayer's AdaptiveTrackSelection (not served here): only its Factory, an argument
// of the never-run player set-up in ArcVideoFragment2.playExoVideo.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {
        /**
         * The meter is ignored here; the real factory builds bandwidth-adaptive selections.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
