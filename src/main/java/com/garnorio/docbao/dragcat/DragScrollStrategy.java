/*
 * Turns a finger's screen position into small scroll steps of the ScrollView; the grid calls it on
 * every move while dragging.
 */
package com.garnorio.docbao.dragcat;

import android.widget.ScrollView;

/**
 * Scrolls the ScrollView that holds the grid while a dragged cell is held near its top or bottom
 * edge.
 */
public class DragScrollStrategy {
    private ScrollView scrollView;

    public DragScrollStrategy(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * rawY is the finger's position on the screen. Within a band of a sixth of the ScrollView's
     * height at either edge, the view scrolls one step towards that edge.
     */
    public void scrollIfNeeded(float rawY) {
        int[] location = new int[2];
        scrollView.getLocationOnScreen(location);
        int height = scrollView.getHeight();
        // Example: a height of 600 gives a band of 100 and a step of 25; with the ScrollView's top
        // at screen y 200 it scrolls up below 300 and down above 700. The step is never under 1
        // pixel.
        int band = height / 6;
        int step = Math.max(band / 4, 1);
        if (rawY < location[1] + band) {
            scrollView.scrollBy(0, -step);
        } else if (rawY > location[1] + height - band) {
            scrollView.scrollBy(0, step);
        }
    }
}
