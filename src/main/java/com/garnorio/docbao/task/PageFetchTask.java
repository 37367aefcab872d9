/*
 * Delivers the fetched body unchanged through an AsyncLoader.
 */
package com.garnorio.docbao.task;

import com.garnorio.docbao.basemore.AsyncLoader;

/**
 * Fetches a page (an article's HTML); the callback gets the body as a String.
 */
public class PageFetchTask extends AsyncLoader {

    public PageFetchTask(String tag, String url, Callback callback) {
        super(tag, url, callback);
    }

    @Override
    protected Object parse(String body) {
        // No parsing step: the callback's result is the raw String.
        return body;
    }
}
