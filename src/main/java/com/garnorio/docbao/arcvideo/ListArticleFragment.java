/*
 * Shows a scrolling list of news articles and keeps it filled through network loads,
 * pull-to-refresh and endless scrolling. Each loader callback hops to the UI thread and passes its
 * Article array to showArticles or showArticlesWithHeader. Those methods drop ids already present,
 * add the rest to the static articles list and to pendingArticles, then call groupPendingArticles.
 * That method turns each pending article into a one-item ArticleGroup for NewsListAdapter, after
 * which the adapter is notified. The adapter is built in onCreate, before onCreateView attaches it
 * to the ListView. A back-to-top label appears while scrolling up past the first items.
 */
package com.garnorio.docbao.arcvideo;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.R;
import com.garnorio.docbao.StartActivity;
import com.garnorio.docbao.adapter.NewsListAdapter;
import com.garnorio.docbao.application;
import com.garnorio.docbao.basemore.AsyncLoader;
import com.garnorio.docbao.basemore.BaseFragment;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.model.ArticleGroup;
import com.garnorio.docbao.loader.ArticleListLoader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment that owns the article list, its loaders and the scroll state that decides when the next
 * page is requested.
 */
public class ListArticleFragment extends BaseFragment {

    /**
     * Tag passed to every ArticleListLoader this fragment creates.
     */
    private String loaderTag = "listArticleFragment";
    /**
     * Reused for the first load, pull-to-refresh and load-more requests; pageLoader carries only
     * the random-category requests.
     */
    ArticleListLoader articleLoader;
    ArticleListLoader pageLoader;

    /**
     * Built in initAdapter or loadArticles over groups, so regrouping groups and calling
     * notifyDataSetChanged is how the rows change.
     */
    private NewsListAdapter adapter;
    private ArrayList<ArticleGroup> groups = new ArrayList<>();
    /**
     * Static, so it holds the view from the latest onCreateView; the scroll listener and click
     * handler read it from there.
     */
    static TextView backToTopView;
    SwipeRefreshLayout refreshLayout;
    public static ListView articleList;

    /**
     * These static fields are shared by every instance of this fragment and outlive any one of
     * them. Each new instance empties articles when it is created.
     */
    public static ArrayList<Article> articles = new ArrayList<Article>();
    /**
     * Articles added since the last regrouping; groupPendingArticles empties it every time it
     * runs.
     */
    private ArrayList<Article> pendingArticles = new ArrayList<Article>();
    /**
     * Static, reset to 0 whenever an adapter is built.
     */
    public static int selectedIndex = 0;
    /**
     * Applied as the activity title in onCreateView when the current title differs.
     */
    public String title = "";

    /**
     * Number of the last page counted as loaded; requests ask for pageNumber + 1, so the first one
     * asks for page 2.
     */
    private int pageNumber = 1;

    private boolean nightMode = false;

    /**
     * Handed to EndlessScrollListener as its starting base address.
     */
    public String articlesUrl = "https://news-portal.example/wp-mobile.php?action=recent";


    /**
     * If HomeActivity.activity throws, for example when it is null, loadArticles is the fallback.
     * Called from the UI thread, runOnUiThread runs initAdapter at once, so the adapter is ready
     * before onCreateView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articles.clear();


        try{
            HomeActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initAdapter();
                }
            });
        }catch (Exception ex){
            loadArticles();
        }


    }
    /**
     * Fallback start: builds a fresh adapter and requests the recent-articles address.
     * PageLoadCallback appends the results. Any exception is swallowed.
     */
    public void loadArticles(){
        try{

            selectedIndex = 0;
            adapter = new NewsListAdapter(getActivity().getApplicationContext(),  getActivity().getSupportFragmentManager(), R.layout.firt_activity, groups);

            articleLoader = new ArticleListLoader(loaderTag, "https://news-portal.example/wp-mobile.php?action=recent", new PageLoadCallback());
            articleLoader.load();
        }catch (Exception ex){}

    }

    /**
     * Inflates the layout, wires the list, refresh and back-to-top views, and colours them from
     * the "color" preference.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.baichitiet, container, false);
        backToTopView = root.findViewById(R.id.quick_return_header_tv);
        backToTopView.setVisibility(View.GONE);

        articleList = root.findViewById(R.id.listArticles);
        // The listener drives both paging and the back-to-top label, so it is attached before any
        // rows appear.
        articleList.setOnScrollListener(new EndlessScrollListener(articlesUrl));
        articleList.setAdapter(adapter);
        refreshLayout = root.findViewById(R.id.fragment_main_swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new PullRefreshListener());


        if (!getActivity().getTitle().toString().equals(title)) {
            getActivity().setTitle(title);
        }

        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label only carries this text after onScroll shows it while scrolling up, so
                // taps at other times do nothing.
                if (backToTopView.getText().toString().equals("Lên đầu trang")) {
                    articleList.smoothScrollToPosition(0);
                }
            }
        });

        // A "color" preference of "1" gives a black background and the shape_rounded2 label
        // background; any other value gives white and an accent-coloured pill.
        if(AppUtils.getPref(HomeActivity.activity,"color").equalsIgnoreCase("1")) {
            root.setBackgroundColor(Color.BLACK);
        } else {
            root.setBackgroundColor(Color.WHITE );
        }
        if(AppUtils.getPref(HomeActivity.activity,"color").equalsIgnoreCase("1")) {
            backToTopView.setBackgroundResource(R.drawable.shape_rounded2);
        }else{
            try{
                // A corner radius of 250 rounds the label into a pill. If parseColor rejects
                // application.accentColor, the exception is caught and the label keeps its layout
                // background.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(250);
               drawable.setColor(Color.parseColor(application.accentColor));
                backToTopView.setBackground(drawable);
            }catch (Exception ex){}
        }
        return root;
    }


    /**
     * Reads night mode, builds the adapter over the shared groups list and starts the first page;
     * getActivity() must be non-null here.
     */
    private void initAdapter() {
        // The night-view setting defaults to false when it has never been saved.
        nightMode = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("setting_is_night_view", false);
        selectedIndex = 0;

        AppUtils.log("chieu day rs:" +StartActivity.homeItems.length);

        adapter = new NewsListAdapter(getActivity().getApplicationContext(),  getActivity().getSupportFragmentManager(), R.layout.firt_activity, groups);
        adapter.nightMode = nightMode;

        loadFirstPage();

    }

    /**
     * Merges a batch into the shared list. With reset true it comes from pull-to-refresh: new
     * articles go to the top, or a fully new batch replaces the list. With reset false it comes
     * from paging, and new articles are appended.
     */
    private void showArticles(Article articles[], boolean reset) {
        if (reset) {
            ArrayList<Article> newItems = new ArrayList<Article>();
            for (Article article : articles) {
                boolean exists = false;
                // A linear search by id through all shown articles for each incoming one.
                // Duplicates inside one batch are not caught, because only this.articles is
                // searched.
                for (Article existingArticle : this.articles) {
                    if (article.id.compareTo(existingArticle.id) == 0) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    newItems.add(article);
                }
            }

            // Only when exactly 50 incoming articles are all new is the whole list rebuilt from
            // the batch and scrolled to the top; fewer new ones are inserted ahead of the existing
            // ones.
            if (newItems.size() == 50) {
                this.articles.clear();
                pendingArticles.clear();
                groups.clear();

                Collections.addAll(this.articles, articles);
                Collections.addAll(pendingArticles, articles);
                articleList.setSelection(0);
            } else {
                // Each item goes in at its own index among the new ones, so new items A, B, C end
                // up at the top of articles as A, B, C.
                for (Article item : newItems) {
                    this.articles.add(newItems.indexOf(item), item);
                }
                // The rows are regrouped from articles, so the new items show on top of the list.
                groups.clear();
                pendingArticles.addAll(this.articles);
            }

            // One of two messages: the first when nothing new arrived, the second when at least
            // one article was added.
            if (newItems.size() == 0) {
                showMessage("Chưa có Đề Xuất hơn");
            } else {
                showMessage("Dữ liệu đã được cập nhật");
            }

        } else {
            // Paging path: same id filter, then new articles are appended to both lists in batch
            // order.
            ArrayList<Article> newItems = new ArrayList<Article>();
            for (Article article : articles) {
                boolean exists = false;
                for (Article existingArticle : this.articles) {
                    if (article.id.compareTo(existingArticle.id) == 0) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    newItems.add(article);
                }
            }

            for (Article newItem : newItems) {
                this.articles.add(newItem);
                pendingArticles.add(newItem);
            }
        }
        // Must run before notifyDataSetChanged, because the adapter reads groups, not articles.
        groupPendingArticles();
        adapter.notifyDataSetChanged();
    }

    /**
     * Drains pendingArticles from the front into groups, so groups keeps the same order as the
     * articles were queued.
     */
    private void groupPendingArticles() {

        AppUtils.log(pendingArticles.size() + "------------------------------");

        // Each group holds one article; every eighth group is also drawn full width
        while (pendingArticles.size() > 0) {
            ArticleGroup group = new ArticleGroup();
            ArrayList<Article> items = new ArrayList<Article>();
            items.add(pendingArticles.get(0));
            pendingArticles.remove(0);

            group.articles = items;
            // The size is read before the add, so the width flag lands on the group at index 7, 15,
            // 23 and so on. Index 0 never qualifies, because size 0 fails the size > 1 test.
            if (groups.size() > 1 && ((groups.size() + 1) % 8 == 0)) {
                group.fullWidth = true;
            }

            groups.add(group);
        }
    }

    /**
     * Pull-to-refresh entry. Re-requests the recent-articles address; RefreshLoadCallback then
     * merges with reset true and stops the spinner.
     */
    public void refreshArticles() {
        try {
            articleLoader = new ArticleListLoader(loaderTag, "https://news-portal.example/wp-mobile.php?action=recent", new RefreshLoadCallback());
            articleLoader.load();
        } catch (Exception ex) {
            showLoadError();
        }
    }

    /**
     * Shows preloaded home items when StartActivity holds more than one. Otherwise it loads a page
     * from a randomly picked local category.
     */
    private void loadFirstPage() {

        if (StartActivity.homeItems.length > 1) {
            showArticlesWithHeader(StartActivity.homeItems , StartActivity.popularItems,StartActivity.categoryPageItems, true);
        }else{
            try {

                // The index comes from AppUtils.randomInt with bounds taken from the category
                // count minus 14 and 1. The URL is the category base, the category name and
                // "/page/", followed by "&page=" and pageNumber + 1; with pageNumber 1 it ends
                // "/page/&page=2".
                int categoryIndex = AppUtils.randomInt(application.localCategoryNames.length-14, 1);
                String categoryUrl = com.balysv.materialmenu.MaterialMenuDrawable.categoryBaseUrl + application.localCategoryNames[categoryIndex] + "/page/";
                pageLoader = new ArticleListLoader(loaderTag, categoryUrl + "&page=" + (pageNumber + 1), new PageLoadCallback());
                pageLoader.load();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
    /**
     * Rebuilds the list from preloaded arrays. When reset is true an optional header article goes
     * first and every item of articles follows. When reset is false only new ids are appended, as
     * in showArticles.
     */
    private void showArticlesWithHeader(Article articles[], Article popularItems[], Article categoryPageItems[], boolean reset) {
        if (reset) {
            ArrayList<Article> newItems = new ArrayList<Article>();
            for (Article article : articles) {
                boolean exists = false;
                for (Article existingArticle : this.articles) {
                    if (article.id.compareTo(existingArticle.id) == 0) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    newItems.add(article);
                }
            }

            // All three lists are cleared so the rebuild starts empty; the shared static list is
            // emptied for every instance.
            this.articles.clear();
                pendingArticles.clear();
                groups.clear();
                try{
                    // headerArticleLine is split on "@@@". Parts 0, 1, 2, 4 and 5 become title, url,
                    // summary, category and date. With fewer than six parts the index error is
                    // caught and no header article is added.
                    if (!StartActivity.headerArticleLine.equalsIgnoreCase("") && StartActivity.headerArticleLine != null) {

                        String headerTitle = StartActivity.headerArticleLine.split("@@@")[0];
                        String headerUrl = StartActivity.headerArticleLine.split("@@@")[1];
                        String headerSummary  = StartActivity.headerArticleLine.split("@@@")[2];
                        String headerDate = StartActivity.headerArticleLine.split("@@@")[5];
                        String headerCategory = StartActivity.headerArticleLine.split("@@@")[4];

                        Article article = new Article();
                        article.title = headerTitle;
                        article.url = headerUrl;
                        article.date = headerDate;
                        article.summary = headerSummary;
                        article.category = headerCategory;
                        // The header article gets an empty id, so later id comparisons treat it as
                        // a distinct entry.
                        article.id = "";
                        this.articles.add(article);
                        pendingArticles.add(article);
                    }
                }catch (Exception ex){

                }
                Collections.addAll(this.articles, articles);
                Collections.addAll(pendingArticles, articles);


        } else {
            ArrayList<Article> newItems = new ArrayList<Article>();
            for (Article article : articles) {
                boolean exists = false;
                for (Article existingArticle : this.articles) {
                    if (article.id.compareTo(existingArticle.id) == 0) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    newItems.add(article);
                }
            }

            for (Article newItem : newItems) {
                this.articles.add(newItem);
                pendingArticles.add(newItem);
            }
        }
        groupPendingArticles();
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends a loaded page. It returns early if the fragment is detached, and counts the page
     * before the rows are shown.
     */
    class PageLoadCallback implements AsyncLoader.Callback {
        @Override
        public void onSuccess(Object data) {

            if (getActivity() == null) {
                return;
            }

            // Incremented here, not on the UI thread, so the next request already asks for the
            // following page.
            pageNumber++;

            final Article articles[] = (Article[]) data;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showArticles(articles, false);
                }
            });
        }

        @Override
        public void onError() {
        }
    }

    /**
     * Starts a load-more request when the list nears its end, and toggles the back-to-top label
     * with scroll direction.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * Last firstVisibleItem seen, compared on each event to tell scroll direction.
         */
        private int lastFirstVisible;
        private boolean canLoad = true;
        private int previousTotal = 0;
        /**
         * How many rows from the end the last visible row may be when the next load starts.
         */
        private int visibleThreshold = 2;
        private String baseUrl;


        public EndlessScrollListener(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // canLoad turns false when the list has grown past the last recorded total, or when a
            // load ends with a failure or with articles that add no rows. After a load is fired it
            // stays true until then, so repeated scroll events at the bottom do not start a
            // second request.
            if (canLoad && totalItemCount > previousTotal) {
                canLoad = false;
                previousTotal = totalItemCount;
            }

            // Example: 20 rows, 6 visible, first visible 12 gives 20 - 6 = 14 <= 12 + 2, so a load
            // starts. Lists under 5 rows never trigger one.
            if (!canLoad && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)
                    && totalItemCount >= 5) {
                canLoad = true;
                try {
                    // baseUrl always contains "?", so the page goes on as "&page="; with
                    // pageNumber 3 the request ends "action=recent&page=4".
                    baseUrl = "https://news-portal.example/wp-mobile.php?action=recent";

                    articleLoader = new ArticleListLoader(loaderTag, baseUrl + (baseUrl.contains("?") ? "&page=" : "?page=") + (pageNumber + 1), new LoadMoreCallback());
                    articleLoader.load();
                } catch (Exception ex) {
                    showLoadError();
                }
            }

            // Hide the back-to-top button while scrolling down
            if (lastFirstVisible < firstVisibleItem) {
                backToTopView.setVisibility(View.GONE);
            }

            // Show it while scrolling up, once past the first few items
            if (lastFirstVisible > firstVisibleItem) {
                // The label appears only once more than four rows are above the top; nearer the
                // top it stays hidden.
                if(firstVisibleItem > 4) {
                    backToTopView.setText("Lên đầu trang");
                    Drawable img = getResources().getDrawable(R.drawable.ic_action_up);
                    backToTopView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                    backToTopView.setVisibility(View.VISIBLE);
                }else{
                    backToTopView.setVisibility(View.GONE);
                }
            }

            // Saved after both direction checks so the next event compares against this one.
            lastFirstVisible = firstVisibleItem;


        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Result of a load-more request; it appends the page and reopens loading when the page is
         * not empty.
         */
        class LoadMoreCallback implements AsyncLoader.Callback {
            @Override
            public void onSuccess(Object data) {


                // A detached fragment has no activity to post to, so the page is dropped and
                // pageNumber is left as it was.
                if (getActivity() == null) {
                    log("activity is null, no action");
                    return;
                }
                pageNumber++;

                final Article articles[] = (Article[]) data;
                // A page of articles lets the next scroll ask for the following page, even when
                // all were shown already; an empty page does not.
                if (articles.length > 0) canLoad = false;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showArticles(articles, false);
                    }
                });

            }

            @Override
            public void onError() {

                // Reopens loading so the next scroll near the bottom can retry. A random category
                // page is then requested through PageLoadCallback, which appends without touching
                // canLoad.
                canLoad = false;
                // Fall back to a random local category
                 try {



                    int categoryIndex = AppUtils.randomInt(application.localCategoryNames.length-14, 1);
                    String categoryUrl = com.balysv.materialmenu.MaterialMenuDrawable.categoryBaseUrl + application.localCategoryNames[categoryIndex] + "/page/";
                    pageLoader = new ArticleListLoader(loaderTag, categoryUrl + "&page=" + (pageNumber + 1), new PageLoadCallback());
                    pageLoader.load();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        }
    }

    /**
     * Bridges the swipe gesture to refreshArticles.
     */
    class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            refreshArticles();
        }
    }

    /**
     * Hides the progress view before showing the articles, and reports an error message when
     * loading fails.
     */
    class InitialLoadCallback implements AsyncLoader.Callback {
        @Override
        public void onSuccess(Object data) {
            if (getActivity() == null) {
                log("activity is null, no action");
                return;
            }

            hideProgress();

            final Article articles[] = (Article[]) data;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The label is hidden after appending, since the list has just changed under
                    // it.
                    showArticles(articles, false);
                    backToTopView.setVisibility(View.GONE);
                }
            });

        }

        @Override
        public void onError() {

            try {
                hideProgress();
                showError(getString(R.string.txtCanNotLoadData));

                AppUtils.log("khong tai duoc du lieu");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Stops the refresh spinner and merges the result with reset true, so new articles land at the
     * top.
     */
    class RefreshLoadCallback implements AsyncLoader.Callback {
        @Override
        public void onSuccess(Object data) {
            if (getActivity() == null) {
                log("activity is null, no action");

                AppUtils.log("activity is null, no action");
                return;
            }

            final Article articles[] = (Article[]) data;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The spinner stops before merging, so it ends even if showArticles later
                    // throws.
                    refreshLayout.setRefreshing(false);
                    showArticles(articles, true);
                }
            });

        }

        /**
         * Posted from onError so the spinner is stopped on the UI thread.
         */
        class ResetRefreshRunnable implements Runnable {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }

        /**
         * Returns early when detached, because getString and runOnUiThread need an attached
         * activity.
         */
        @Override
        public void onError() {
            if (getActivity() == null) {
                log("activity is null, no action");

                AppUtils.log("activity is null, no action");
                return;
            }

            getActivity().runOnUiThread(new ResetRefreshRunnable());
            showError(getString(R.string.txtCanNotLoadData));

        }
    }
}
