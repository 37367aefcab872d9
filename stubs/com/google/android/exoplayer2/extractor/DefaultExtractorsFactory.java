// Stand-in for ExoPlayer's DefaultExtractorsFactory (not served here): an argument of the never-run
// player set-up in ArcVideoFragment2.playExoVideo.
package com.google.android.exoplayer2.extractor;

/**
 * Empty here; the real factory creates the container extractors.
 */
public final class DefaultExtractorsFactory {
}
