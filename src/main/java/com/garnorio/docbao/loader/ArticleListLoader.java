/*
 * Supplies only the parsing step of an AsyncLoader, mapping the response body onto Article fields
 * with the shared Gson instance.
 */
package com.garnorio.docbao.loader;

import com.garnorio.docbao.basemore.AsyncLoader;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.util.DisplayMetricsHolder;

/**
 * Loads a list of articles: the body of url is a JSON array of Article objects (keys = field
 * names); the callback gets an Article[].
 */
public class ArticleListLoader extends AsyncLoader {

    public ArticleListLoader(String tag, String url, Callback callback) {
        super(tag, url, callback);
    }

    @Override
    protected Object parse(String body) {
        // A body of "[]" gives an empty array; Gson ignores JSON keys that have no matching
        // Article field.
        return DisplayMetricsHolder.getGson().fromJson(body, Article[].class);
    }
}
