/*
 * Holds one row of a list adapter's data; the article list starts empty, never null, and fullWidth
 * defaults to false.
 */
package com.garnorio.docbao.model;

import java.util.ArrayList;

/**
 * One row of a news or video list: its articles (the row shows the first) and whether it is
 * drawn full width (every eighth row).
 */
public class ArticleGroup {
    public ArrayList<Article> articles = new ArrayList<Article>();
    public boolean fullWidth = false;
}
