/*
 * Every operation goes through the file and no list is kept in memory. add reads the whole array,
 * edits it and writes it all back; getSavedArticles parses a fresh copy on each call. The methods
 * are synchronized on the instance, so two adds on the same instance cannot interleave their read
 * and write. Gson comes from DisplayMetricsHolder for both directions. getInstance returns null
 * until setInstance has run.
 */
package com.garnorio.docbao.cache;

import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.util.DisplayMetricsHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * History of read articles, newest first, kept as a JSON array in a file of the app's cache
 * directory so it lasts across restarts. An article read again moves to the top; the oldest go
 * past MAX_ARTICLES. One instance is shared through setInstance/getInstance.
 */
public class ArticleCache {

    private static final String FILE_NAME = "read_articles.json";
    private static final int MAX_ARTICLES = 50;

    private static ArticleCache instance;

    private final File file;

    public ArticleCache(CacheDirProvider provider) {
        file = new File(provider.getCacheDir(), FILE_NAME);
    }

    public static void setInstance(ArticleCache cache) {
        instance = cache;
    }

    public static ArticleCache getInstance() {
        return instance;
    }

    public synchronized void add(Article article) {
        if (article == null) {
            return;
        }
        ArrayList<Article> articles = getSavedArticles();
        // An article with no id, arcId, postId, url or title has a null key, which matches
        // nothing, so such articles are never deduplicated.
        String key = keyOf(article);
        Iterator<Article> it = articles.iterator();
        while (it.hasNext()) {
            if (key != null && key.equals(keyOf(it.next()))) {
                it.remove();
            }
        }
        // Example: with 50 stored, adding a new one makes 51, and the loop drops the last, oldest
        // entry.
        articles.add(0, article);
        while (articles.size() > MAX_ARTICLES) {
            articles.remove(articles.size() - 1);
        }
        write(articles);
    }

    /** The stored articles, newest first, as new objects; empty when nothing is stored. */
    public synchronized ArrayList<Article> getSavedArticles() {
        ArrayList<Article> articles = new ArrayList<Article>();
        if (!file.exists()) {
            return articles;
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                Article[] stored = DisplayMetricsHolder.getGson().fromJson(reader, Article[].class);
                if (stored != null) {
                    Collections.addAll(articles, stored);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // an unreadable file counts as an empty history
        }
        return articles;
    }

    public synchronized void clearSavedArticles() {
        // Deleting the file is enough, because a missing file reads as an empty history.
        file.delete();
    }

    private void write(ArrayList<Article> articles) {
        try {
            // The file is overwritten in full on each write.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                DisplayMetricsHolder.getGson().toJson(articles, writer);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // the history is a cache: a failed write only loses this entry
        }
    }

    /** Same article = same id, else same arcId, postId, url or title (the first one it has). */
    private static String keyOf(Article article) {
        String[] keys = {article.id, article.arcId, article.postId, article.url, article.title};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null && keys[i].length() > 0) {
                // The field's index is part of the key, so "0:42" from an id never equals "2:42"
                // from a postId. Example: an empty id with arcId "7" gives the key "1:7".
                return i + ":" + keys[i];
            }
        }
        return null;
    }
}
