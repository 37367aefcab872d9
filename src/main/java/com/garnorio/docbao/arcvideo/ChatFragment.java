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
import com.garnorio.docbao.StartActivity;
import com.garnorio.docbao.adapter.NewsListAdapter;
import com.garnorio.docbao.basemore.BaseFragment;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.model.ArticleGroup;

import java.util.ArrayList;

/**
 * Hot tab (page 3 of the home pager): the splash's popular list, StartActivity.latestItems, one
 * article a row. A row opens through NewsListAdapter's own click handling.
 */
public class ChatFragment extends BaseFragment {

    private NewsListAdapter adapter;
    private ArrayList<ArticleGroup> groups = new ArrayList<ArticleGroup>();

    public ChatFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.baichitiet, container, false);
        rootView.findViewById(R.id.quick_return_header_tv).setVisibility(View.GONE);
        // The list is the splash's; there is nothing to pull.
        ((SwipeRefreshLayout) rootView.findViewById(R.id.fragment_main_swipe_refresh_layout)).setEnabled(false);
        ListView listView = (ListView) rootView.findViewById(R.id.listArticles);
        adapter = new NewsListAdapter(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager(), R.layout.firt_activity, groups);
        listView.setAdapter(adapter);
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            rootView.setBackgroundColor(Color.BLACK);
        } else {
            rootView.setBackgroundColor(Color.WHITE);
        }
        showLatestItems();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The popular list can arrive after the hand-off; it is shown when the tab is opened.
        if (isVisibleToUser && adapter != null && groups.isEmpty()) {
            showLatestItems();
        }
    }

    private void showLatestItems() {
        groups.clear();
        if (StartActivity.latestItems != null) {
            for (Article article : StartActivity.latestItems) {
                ArticleGroup group = new ArticleGroup();
                group.articles = new ArrayList<Article>();
                group.articles.add(article);
                groups.add(group);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
