/*
 * Fetches a feed URL on a pool thread and turns it into RssItem objects with a pull parser.
 * doInBackground fetches and parses; if either step throws, it keeps the exception in error and
 * returns null. onPostExecute then picks the listener method by whether the list is null. parse is
 * static and needs no task instance, so it can run on any string directly.
 */
package com.garnorio.docbao.rss;

import android.os.AsyncTask;
import android.util.Xml;

import com.garnorio.docbao.basemore.AsyncLoader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an RSS 2.0 feed in the background: title, link, pubDate and description of each item, in
 * feed order. start() begins; the listener gets onFeedParsed(items) or onFeedError(exception) on
 * the UI thread.
 */
public class RssFeedTask extends AsyncTask<Void, Void, List<RssItem>> {

    private final String url;
    private final RssFeedListener listener;
    /**
     * Written only on the background thread when fetching or parsing throws; onPostExecute reads
     * it when the result is null.
     */
    private Exception error;

    public RssFeedTask(String url, RssFeedListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void start() {
        // THREAD_POOL_EXECUTOR runs the task beside other AsyncTasks instead of queuing it behind
        // them, as execute() would.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected List<RssItem> doInBackground(Void... params) {
        try {
            return parse(AsyncLoader.fetch(url));
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<RssItem> items) {
        if (items != null) {
            // A feed with no item elements gives an empty list, which still counts as success.
            listener.onFeedParsed(items);
        } else {
            listener.onFeedError(error);
        }
    }

    /**
     * Walks the events once and keeps at most one open item: an item START_TAG opens a new one,
     * its child elements fill fields, and the item's END_TAG adds it. An item start before the
     * previous item's end drops the earlier unfinished item.
     */
    static List<RssItem> parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        List<RssItem> items = new ArrayList<RssItem>();
        RssItem item = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("item".equals(name)) {
                    item = new RssItem();
                } else if (item != null) {
                    // only the item's own elements; the channel's title, link and description
                    // are skipped
                    if ("title".equals(name)) {
                        // nextText reads the element's text and moves to its END_TAG. An element
                        // with child elements makes it throw, which reaches doInBackground and
                        // becomes onFeedError.
                        item.title = parser.nextText().trim();
                    } else if ("link".equals(name)) {
                        item.link = parser.nextText().trim();
                    } else if ("pubDate".equals(name)) {
                        item.pubDate = parser.nextText().trim();
                    } else if ("description".equals(name)) {
                        item.description = parser.nextText().trim();
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                items.add(item);
                // Reset so elements between items, such as channel-level ones after the first
                // item, are not written into a finished item.
                item = null;
            }
            event = parser.next();
        }
        return items;
    }
}
