/*
 * Shows a list of video articles under three tabs, each of which fills the shared static articles
 * list from a different source and then splits it into one-article groups that the adapter draws.
 * onCreate builds the adapter over groups and schedules the first load four seconds later. A tab
 * click highlights its tab, clears articles, pendingArticles and groups, and notifies the adapter
 * before loading. The mixed tab parses a remote RSS feed through RssFeedTask, and the other two
 * reuse arrays held by StartActivity. Each load ends in groupPendingArticles, which drains
 * pendingArticles into groups just before notifyDataSetChanged.
 */
package com.garnorio.docbao;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.garnorio.docbao.adapter.MixedVideoListAdapter;
import com.garnorio.docbao.basemore.BaseFragment;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.model.ArticleGroup;
import com.garnorio.docbao.rss.RssFeedListener;
import com.garnorio.docbao.rss.RssFeedTask;
import com.garnorio.docbao.rss.RssItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleListFragment2 extends BaseFragment {

    /**
     * Public and static, so one article list and one ListView are shared by every instance of this
     * fragment; the id checks below compare incoming articles against this list.
     */
    public static ArrayList<Article> articles = new ArrayList<Article>();
    public static ListView articleListView;

    /**
     * Reset to 0 each time initAdapter runs.
     */
    public static int listPosition = 0;

    /**
     * Set to "tonghop", "vn" or "bongda" by the loaders, so it records which tab loaded last.
     */
    public static String currentSource = "";

    private MixedVideoListAdapter adapter;
    private String fragmentTag = "listArticleFragment";

    /**
     * The adapter is built over this exact list, so it must be cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<ArticleGroup> groups = new ArrayList<ArticleGroup>();
    /**
     * Staging list: articles wait here until groupPendingArticles moves them into groups, which
     * leaves it empty.
     */
    private ArrayList<Article> pendingArticles = new ArrayList<Article>();


    public String title = "";
    private int pageNumber = 1;
    public FrameLayout clipTab;
    public FrameLayout mixedTab;
    public FrameLayout footballTab;
    /**
     * Read from default shared preferences in initAdapter and copied into the adapter.
     */
    private boolean nightMode = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)  {

        super.onCreate(savedInstanceState);

        try {
            // runOnUiThread runs the runnable at once when it is called on the UI thread, as
            // onCreate is, so the adapter exists before onCreateView hands it to the list.
            HomeActivity.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initAdapter();

                }
            });

        } catch (Exception ignored) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kevideos, container, false);

        articleListView = rootView.findViewById(R.id.listArticles);
        // Relies on initAdapter having run in onCreate; at this point the adapter is already bound
        // to groups.
        articleListView.setAdapter(adapter);
        clipTab = rootView.findViewById(R.id.fcliphot);
        mixedTab = rootView.findViewById(R.id.ftonghop);
        footballTab = rootView.findViewById(R.id.fbongda);
        clipTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When StartActivity.videoFailed is set, the clip tab loads the mixed RSS feed
                // instead of the video items.
                if (StartActivity.videoFailed) {
                    showMixedNews();
                } else {
                    showVietnamNews();
                }
            }
        });
        mixedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMixedNews();
            }
        });
        footballTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFootballNews();
            }
        });
        // The activity title is only changed when it differs from this fragment's title.
        if (!getActivity().getTitle().toString().equals(title)) {
            getActivity().setTitle(title);
        }
        // A "color" preference equal to "1", compared without case, gives a black background; any
        // other value gives white.
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            rootView.setBackgroundColor(Color.BLACK);
        } else {
            rootView.setBackgroundColor(Color.WHITE);
        }
        // The clip tab starts highlighted in white, and the other two keep the colour from the
        // layout.
        clipTab.setBackgroundColor(Color.WHITE);
        return rootView;
    }

    /**
     * Clearing the lists and notifying the adapter first empties the screen before loadVietnamNews
     * refills it from StartActivity.videoItems.
     */
    public void showVietnamNews() {
        clipTab.setBackgroundColor(Color.WHITE);
        footballTab.setBackgroundColor(Color.parseColor("#dadedd"));
        mixedTab.setBackgroundColor(Color.parseColor("#dadedd"));
        articles.clear();
        pendingArticles.clear();
        groups.clear();
        adapter.notifyDataSetChanged();
        loadVietnamNews();
    }

    /**
     * Same clearing as the other tabs; the list then stays empty until the RSS task reports back,
     * and stays empty if the feed fails.
     */
    public void showMixedNews() {
        mixedTab.setBackgroundColor(Color.WHITE);
        footballTab.setBackgroundColor(Color.parseColor("#dadedd"));
        clipTab.setBackgroundColor(Color.parseColor("#dadedd"));
        articles.clear();
        pendingArticles.clear();
        groups.clear();
        adapter.notifyDataSetChanged();
        loadMixedFeed();
    }

    public void showFootballNews() {
        currentSource = "bongda";
        footballTab.setBackgroundColor(Color.WHITE);
        mixedTab.setBackgroundColor(Color.parseColor("#dadedd"));
        clipTab.setBackgroundColor(Color.parseColor("#dadedd"));
        articles.clear();
        pendingArticles.clear();
        groups.clear();
        adapter.notifyDataSetChanged();
        // Goes through updateArticles rather than prependArticles, so the data replaces the list
        // without the scroll position being reset to the top.
        updateArticles(StartActivity.tipItems, true);
    }

    private void setupRefresh() {
    }

    private void initAdapter() {
        // The key is "setting_is_night_view", and the value defaults to false when it is unset.
        nightMode = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() ).getBoolean( "setting_is_night_view", false );
        listPosition = 0;
        AppUtils.log("chieu day rs:" + StartActivity.homeItems.length);
        // The adapter holds a reference to groups, which every later load fills in place.
        adapter = new MixedVideoListAdapter(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager(), R.layout.firt_activity, groups);
        adapter.nightMode = nightMode;
        try {
            // Load the first tab after a short delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 4000 ms after scheduling: the football tab when videos failed,
                    // otherwise the video items.
                    if (StartActivity.videoFailed) {
                        showFootballNews();
                    } else {
                        loadVietnamNews();
                    }
                }
            }, 4000);
        } catch (Exception e) {
            // If scheduling the delayed load throws, the football tab is loaded at once instead.
            showFootballNews();
        }
        // When called from onCreate, clipTab is still null because onCreateView has not run yet;
        // the check keeps that case from throwing.
        if (clipTab != null) clipTab.setBackgroundColor(Color.WHITE);
    }

    public void loadMixedFeed() {


        currentSource = "tonghop";
        // The parsed items come back through onFeedParsed, and failures come back through
        // onFeedError.
        new RssFeedTask("https://cdn.24h.com.vn/upload/rss/video.rss", new RssFeedListener() {
            @Override
            public void onFeedParsed(List<RssItem> feed) {

                Article[] array = new Article[feed.size()];

                // Each item is written to array[i], so the array keeps feed order even though the
                // loop runs backwards.
                for (int i = feed.size() - 1; i >= 0; i--) {

                    // The cover image is taken from the first src='...' in the description.
                    String cover = "";
                    // The non-greedy group stops at the first closing quote, so a description
                    // containing "src='a.jpg' ... src='b.jpg'" yields "a.jpg".
                    Pattern p = Pattern.compile("src='(.*?)'");
                    Matcher m = p.matcher(feed.get(i).getDescription());
                    // With no match, cover stays empty and both image fields get "".
                    if (m.find())
                        cover = m.group(1);

                    Article article = new Article();
                    article.title = feed.get(i).getTitle();
                    article.url = feed.get(i).getLink();
                    article.imageUrl = cover;
                    article.thumbnailUrl = cover;
                    article.date = feed.get(i).getPubDate().toString();

                    array[i] = article;
                }
                // refresh is true, so the parsed array replaces the whole list and the view
                // scrolls to the top.
                prependArticles(array, true);
            }

            @Override
            public void onFeedError(Exception e) {

                // Errors are only logged; the list stays as showMixedNews left it, which is empty.
                AppUtils.log("----------------------" + e.getMessage());

            }
        }).start();
    }

    public void loadVietnamNews() {
        currentSource = "vn";
        prependArticles(StartActivity.videoItems, true);
    }

    /**
     * With refresh, articles and pendingArticles become exactly data, in data order. Without it,
     * only items whose id matches none already in articles are appended. For example, existing ids
     * {1,2} with incoming {2,3} appends only 3. Any exception is swallowed and leaves the lists as
     * far as they got.
     */
    private void updateArticles(Article[] data, boolean refresh) {
        try {
            AppUtils.log("-------------------------------" + data.length);
            if (refresh) {

                ArrayList<Article> articlesToAdd = new ArrayList<Article>();
                for (Article article : data) {
                    boolean existed = false;
                    for (Article old : articles) {
                        // Two articles count as the same when compareTo on their ids returns 0.
                        if (article.id.compareTo(old.id) == 0) {
                            existed = true;
                            break;
                        }
                    }
                    if (!existed)
                        articlesToAdd.add(article);
                }

                AppUtils.log("chay toi 1");
                articles.clear();
                pendingArticles.clear();
                groups.clear();
                // Both lists get the same items in the same order, so groups mirrors articles once
                // it is regrouped.
                Collections.addAll(articles, data);
                Collections.addAll(pendingArticles, data);


                AppUtils.log("chay toi 2");
            } else {


                ArrayList<Article> articlesToAdd = new ArrayList<Article>();
                for (Article article : data) {
                    boolean existed = false;
                    for (Article old : articles) {
                        if (article.id.compareTo(old.id) == 0) {
                            existed = true;
                            break;
                        }
                    }
                    if (!existed)
                        articlesToAdd.add(article);
                }
                for (Article article : articlesToAdd) {
                    articles.add(article);
                    pendingArticles.add(article);
                }
            }

            // Grouping has to happen before notify, or the adapter would redraw from a groups list
            // that is still empty.
            groupPendingArticles();
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * In refresh mode the end state is always articles equal to data and the view scrolled to the
     * top. In append mode, new ids are added at the end despite the method name.
     */
    private void prependArticles(Article[] data, boolean refresh) {
        try {
            AppUtils.log("-------------------------------" + data.length);
            if (refresh) {

                ArrayList<Article> articlesToAdd = new ArrayList<Article>();
                for (Article article : data) {
                    boolean existed = false;
                    for (Article old : articles) {
                        if (article.id.compareTo(old.id) == 0) {
                            existed = true;
                            break;
                        }
                    }
                    if (!existed)
                        articlesToAdd.add(article);
                }

                // This branch is taken when exactly 20 incoming items are new.
                if (articlesToAdd.size() == 20) {
                    articles.clear();
                    pendingArticles.clear();
                    groups.clear();
                    Collections.addAll(articles, data);
                    Collections.addAll(pendingArticles, data);
                    articleListView.setSelection(0);
                } else {
                    for (Article article : articlesToAdd) {
                        // Inserting each item at index 0 in turn reverses them, so new items [a,
                        // b] end up as [b, a, ...old].
                        articles.add(0, article);
                        pendingArticles.add(0, article);

                    }
                }
                // The list is then always replaced by the new data.
                articles.clear();
                pendingArticles.clear();
                groups.clear();
                Collections.addAll(articles, data);
                Collections.addAll(pendingArticles, data);
                articleListView.setSelection(0);
            } else {
                // Same id check as in updateArticles: only unseen ids are appended.
                ArrayList<Article> articlesToAdd = new ArrayList<Article>();
                for (Article article : data) {
                    boolean existed = false;
                    for (Article old : articles) {
                        if (article.id.compareTo(old.id) == 0) {
                            existed = true;
                            break;
                        }
                    }
                    if (!existed)
                        articlesToAdd.add(article);
                }
                for (Article article : articlesToAdd) {
                    articles.add(article);
                    pendingArticles.add(article);
                }
            }

            AppUtils.log("cchay toi day roi..........................");
            groupPendingArticles();
            adapter.notifyDataSetChanged();
            // Runs after notify so the list shows the first group of the new data.
            articleListView.setSelection(0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns every pending article into its own group of one, keeping their order, and appends the
     * groups after any already present. For example, 3 pending articles give 3 new groups and
     * leave pendingArticles empty. Callers clear groups on refresh, so in that case groups lines
     * up one-to-one with articles.
     */
    public void groupPendingArticles() {
        AppUtils.log(pendingArticles.size() + "------------------------------");
        while (pendingArticles.size() > 0) {
            ArticleGroup group = new ArticleGroup();
            ArrayList<Article> childArticles = new ArrayList<Article>();
            childArticles.add(pendingArticles.get(0));
            pendingArticles.remove(0);
            group.articles = childArticles;
            groups.add(group);
        }
    }

    public void reload() {
    }

    /**
     * The category argument is not stored.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {
        private boolean scrollArmed = true;
        private int lastTotal = 0;

        public ScrollListener(String category) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Latches on the first callback whose totalItemCount is above lastTotal: it records
            // that count and clears scrollArmed. Nothing in this class sets scrollArmed back to
            // true.
            if (scrollArmed && totalItemCount > lastTotal) {
                scrollArmed = false;
                lastTotal = totalItemCount;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Sends swipe-to-refresh gestures to reload.
     */
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            reload();
        }
    }

}
