/*
 * Plain holder of four strings filled by RssFeedTask.parse.
 */
package com.garnorio.docbao.rss;

/**
 * One item of an RSS 2.0 feed. An element the item lacks reads as "".
 */
public class RssItem {
    /**
     * Package-private so RssFeedTask.parse can write them directly. parse trims each value, and an
     * element missing from the item leaves the "" set here, never null.
     */
    String title = "";
    String link = "";
    String pubDate = "";
    String description = "";

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }

    /** The description as sent (HTML text, e.g. with the item's img tag). */
    public String getDescription() {
        return description;
    }
}
