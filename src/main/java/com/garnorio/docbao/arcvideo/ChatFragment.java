/*
 * Reuses ArticleFragment's screen but fills it from the static popular list instead of starting a
 * network load.
 */
package com.garnorio.docbao.arcvideo;

import com.garnorio.docbao.StartActivity;

/**
 * Hot tab (page 3 of the home pager): the splash's popular list, StartActivity.popularItems, in the
 * same rows as a category's articles.
 */
public class ChatFragment extends ArticleFragment {

    public ChatFragment() {
    }

    @Override
    protected void loadArticles() {
        // A null list leaves the tab empty, since showArticles skips it.
        showArticles(StartActivity.popularItems);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The popular list can arrive after the hand-off; it is shown when the tab is opened.
        if (isVisibleToUser && adapter != null && groups.isEmpty()) {
            loadArticles();
        }
    }
}
