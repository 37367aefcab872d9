/*
 * Callback pair for RssFeedTask: onPostExecute calls one of the two per task.
 */
package com.garnorio.docbao.rss;

import java.util.List;

/**
 * Result of an RssFeedTask, called on the UI thread.
 */
public interface RssFeedListener {
    void onFeedParsed(List<RssItem> items);

    void onFeedError(Exception ex);
}
