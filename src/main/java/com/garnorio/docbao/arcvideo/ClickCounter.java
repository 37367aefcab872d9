/*
 * Two static counters that last as long as the process; this class only holds them and never
 * changes them itself.
 */
package com.garnorio.docbao.arcvideo;

/**
 * Click counters shared by the article and video pages: count grows with each article opened
 * from a related or home list, videoRelatedCount with each related article opened from a video
 * page.
 */
public class ClickCounter {
    public static int count = 0;
    public static int videoRelatedCount = 0;
}
