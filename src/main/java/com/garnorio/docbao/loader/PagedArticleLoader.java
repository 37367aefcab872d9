package com.garnorio.docbao.loader;

/**
 * Loads one page of a category listing (the page number is part of the url the caller builds);
 * the answer is a JSON array of articles, delivered as an Article[] like ArticleListLoader.
 */
public class PagedArticleLoader extends ArticleListLoader {

    public PagedArticleLoader(String tag, String url, Callback callback) {
        super(tag, url, callback);
    }
}
