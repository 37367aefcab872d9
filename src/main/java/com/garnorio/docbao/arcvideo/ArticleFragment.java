/*
 * Builds the list screen, then starts an ArticleListLoader on url. The loader's callback runs on
 * the UI thread, refills the groups list that NewsListAdapter already holds, and notifies the
 * adapter. Each article becomes its own single-article ArticleGroup, since the adapter works on
 * groups. ChatFragment replaces loadArticles to take articles from elsewhere and reuses
 * showArticles. url must be set before the view is created, because onCreateView starts the load.
 */
package com.garnorio.docbao.arcvideo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.R;
import com.garnorio.docbao.adapter.NewsListAdapter;
import com.garnorio.docbao.basemore.AsyncLoader;
import com.garnorio.docbao.basemore.BaseFragment;
import com.garnorio.docbao.loader.ArticleListLoader;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.model.ArticleGroup;

import java.util.ArrayList;

/**
 * One category's articles, loaded from url (set by CategoryGridFragment), one article a row. A
 * row opens through NewsListAdapter's own click handling.
 */
public class ArticleFragment extends BaseFragment {

    public String url;
    protected NewsListAdapter adapter;
    /**
     * Shared by reference with the adapter, so showArticles changes this list in place instead of
     * replacing it.
     */
    protected ArrayList<ArticleGroup> groups = new ArrayList<ArticleGroup>();

    public ArticleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.baichitiet, container, false);
        rootView.findViewById(R.id.quick_return_header_tv).setVisibility(View.GONE);
        // The list is loaded once; there is nothing to pull.
        ((SwipeRefreshLayout) rootView.findViewById(R.id.fragment_main_swipe_refresh_layout)).setEnabled(false);
        ListView listView = rootView.findViewById(R.id.listArticles);
        adapter = new NewsListAdapter(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager(), R.layout.firt_activity, groups);
        listView.setAdapter(adapter);
        // Night mode ("1") gives a black background, any other value a white one; the preference
        // is read through HomeActivity.activity.
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            rootView.setBackgroundColor(Color.BLACK);
        } else {
            rootView.setBackgroundColor(Color.WHITE);
        }
        // Runs on every view creation, so a recreated view fetches the list again.
        loadArticles();
        return rootView;
    }

    protected void loadArticles() {
        new ArticleListLoader("articleFragment", url, new AsyncLoader.Callback() {
            @Override
            public void onSuccess(Object result) {
                // The result can arrive after the fragment has left its activity; it is then
                // dropped instead of filling a list nobody sees.
                if (getActivity() == null) {
                    AppUtils.log("activity is null, no action");
                    return;
                }
                showArticles((Article[]) result);
            }

            @Override
            public void onError() {
                // getString needs an attached fragment, so an error that arrives late is dropped
                // without a message.
                if (getActivity() != null) {
                    showError(getString(R.string.txtCanNotLoadData));
                }
            }
        }).load();
    }

    protected void showArticles(Article[] articles) {
        // Cleared first so a reload replaces the rows instead of appending to them; a null array
        // leaves the list empty.
        groups.clear();
        if (articles != null) {
            for (Article article : articles) {
                ArticleGroup group = new ArticleGroup();
                group.articles = new ArrayList<Article>();
                group.articles.add(article);
                groups.add(group);
            }
        }
        // Needed because the adapter holds this same list and only redraws when told that it
        // changed.
        adapter.notifyDataSetChanged();
    }
}
