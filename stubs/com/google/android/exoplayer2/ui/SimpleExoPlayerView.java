// Stand-in for ExoPlayer's SimpleExoPlayerView (not served here): a plain FrameLayout the layouts
// place under id exoplayer (no custom attributes). No player is built here, so it shows nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    /**
     * Only FrameLayout's set-up runs here; the real view also inflates its video surface and
     * playback controls, so this one has no children.
     */
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Never reached: no player is built here (see ExoPlayerFactory).
    }
}
