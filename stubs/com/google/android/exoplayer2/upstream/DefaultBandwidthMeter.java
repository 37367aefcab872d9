// Stand-in for ExoPlayer's DefaultBandwidthMeter (not served here): an argument of the never-run
// player set-up in ArcVideoFragment2.playExoVideo.
package com.google.android.exoplayer2.upstream;

/**
 * Empty here; the real meter estimates bandwidth from transfers.
 */
public final class DefaultBandwidthMeter {
}
