/*
 * Debug screen that fetches a video RSS feed and logs each item's title, date and first
 * single-quoted src value from its description. For each item it also builds an Article holding
 * only the title and adds it to a local list, whose size is logged once parsing ends. The
 * RecyclerView gets a layout manager and animator here; results and errors arrive only through the
 * feed listener.
 */
package com.garnorio.docbao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.garnorio.docbao.rss.RssFeedListener;
import com.garnorio.docbao.rss.RssFeedTask;
import com.garnorio.docbao.rss.RssItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestActivity extends AppCompatActivity {
    static Activity hostActivity;
    static Context appContext;
    private RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hostActivity = this;
        appContext = this;
        recyclerView = findViewById(R.id.listR);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Final local so the anonymous listener can add to it after onCreate has returned.
        final ArrayList<com.garnorio.docbao.model.Article> articles= new ArrayList<>();
        RssFeedTask feedTask = new RssFeedTask("https://cdn.24h.com.vn/upload/rss/video.rss",
                new RssFeedListener() {
                    @Override
                    public void onFeedParsed(List<RssItem> items) {
                        for(int i=0;i<items.size();i++) {
                            AppUtils.log("SimpleRss2ParserDemo : " + items.get(i).getTitle());
                            AppUtils.log("SimpleRss2ParserDemo : " + items.get(i).getPubDate());
                            // Matches single-quoted src values: a description holding src='v.jpg'
                            // logs "v.jpg", while a double-quoted src logs nothing.
                            final Pattern pattern = Pattern.compile("src='(.*?)'");
                            final Matcher matcher = pattern.matcher(items.get(i).getDescription());
                            if (matcher.find()) {
                                AppUtils.log( matcher.group(1));
                            }
                            com.garnorio.docbao.model.Article article = new com.garnorio.docbao.model.Article();
                            article.title = items.get(i).getTitle();
                            articles.add(article);
                        }
                        AppUtils.log(articles.size() + "---size");
                    }
                    @Override
                    public void onFeedError(Exception ex) {
                        // Errors show the exception message as a toast and in the log; the list
                        // stays empty.
                        Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        AppUtils.log("----------------------" + ex.getMessage());
                    }
                }
        );

        // Starts the fetch; results come back only through the listener above.
        feedTask.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
