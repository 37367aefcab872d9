/*
 * Shows a pull-to-refresh, endlessly scrolling list of video articles fetched twenty at a time
 * from the videos endpoint. Each successful response reaches showArticles through a loader
 * callback on the UI thread. There, articles whose arcId is already in articles are dropped, and
 * the rest are added to articles and to pending. regroupArticles then turns pending into
 * one-article groups that the adapter displays. A refresh reloads offset 0 and puts unseen
 * articles on top, while ScrollListener asks for offset 20*page as the user nears the end; page
 * and the listener's canLoad flag decide which offset comes next and whether a scroll may start a
 * request.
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
import com.garnorio.docbao.application;
import com.garnorio.docbao.adapter.MixedVideoListAdapter;
import com.garnorio.docbao.basemore.AsyncLoader;
import com.garnorio.docbao.basemore.BaseFragment;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.model.ArticleGroup;
import com.garnorio.docbao.loader.ArticleListLoader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Scrolling list of video articles. articles and pageIndex are static; each new instance empties
 * articles when it is created, so its duplicate checks do not see an earlier instance's articles.
 */
public class EmptyFragment extends BaseFragment {
    /**
     * Replaced by every request, so it only ever refers to the most recent loader.
     */
    ArticleListLoader loader;
    private MixedVideoListAdapter adapter;
    private String tag="listArticleFragment";
    /**
     * Rows shown by the adapter; showArticles and replaceArticles change it and then call
     * notifyDataSetChanged.
     */
    private ArrayList<ArticleGroup> groups = new ArrayList<ArticleGroup>();
    /**
     * Articles already added to articles but not yet wrapped in a group; regroupArticles empties
     * it on every pass.
     */
    private ArrayList<Article> pending = new ArrayList<Article>();
    public static ArrayList<Article> articles = new ArrayList<Article>();
    public static int pageIndex = 0;
    public static ListView articleList;
    SwipeRefreshLayout refreshLayout;
    ArticleListLoader source;
    public String title = "";
    /**
     * Pages loaded beyond the first; the next scroll request uses offset 20*page. It is 1 after
     * the first page whichever path loaded it: setupAdapter's refresh leaves it at 1, while
     * initLoader sets 0 and LoadMoreCallback raises it to 1.
     */
    private int page = 1;
    private boolean nightMode = false;
    static TextView quickReturnHeader;
    /**
     * Only seeds ScrollListener, which rebuilds its own url from page before each request.
     */
    public String videosUrl="http://news.example/media/videos?limit=20&from=0";

    @Override
    public void onCreate(@Nullable Bundle save) {
        super.onCreate(save);
        // Emptied before the first request so every article of the first response counts as
        // unseen; with 20 of 20 unseen, showArticles takes its full-replace path.
        articles.clear();
        try {

            // onCreate runs on the main thread, so runOnUiThread runs setupAdapter at once and
            // adapter exists before onCreateView attaches it. If the call throws, for example from
            // setupAdapter or when HomeActivity.activity is null, initLoader builds the adapter
            // and issues the first request instead.
            HomeActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupAdapter();
                }
            });
        }catch (Exception e){
            initLoader();
        }

    }

    /**
     * Fallback start that loads offset 0 through LoadMoreCallback, which appends the articles and
     * shows no update message. Any exception here is swallowed, so a failure to start leaves the
     * list empty with nothing shown to the user.
     */
    public void initLoader(){
        try {
            pageIndex = 0;
            page = 0; // LoadMoreCallback advances it to 1 for this first page
            adapter = new MixedVideoListAdapter(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager(), R.layout.firt_activity, groups);

            loader = new ArticleListLoader(tag, "http://news.example/media/videos?limit=20&from=0", new LoadMoreCallback());
            loader.load();
        }catch (Exception e){}
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.baichitiet, container, false);

        quickReturnHeader = mainView.findViewById(R.id.quick_return_header_tv);
        quickReturnHeader.setVisibility(View.GONE);

        articleList = mainView.findViewById(R.id.listArticles);
        articleList.setOnScrollListener(new ScrollListener(videosUrl));
        articleList.setAdapter(adapter);
        refreshLayout = mainView.findViewById(R.id.fragment_main_swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshListener());
        if (!getActivity().getTitle().toString().equals(title)) {
            getActivity().setTitle(title);
        }
        quickReturnHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header doubles as a back-to-top button and acts only while ScrollListener
                // has set exactly this text, so the two strings must stay identical.
                if (quickReturnHeader.getText().toString().equals("Lên đầu trang"))
                    articleList.smoothScrollToPosition(0);
            }
        });
        // A "color" preference of "1" selects the dark theme for both the background and the
        // header shape below.
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            mainView.setBackgroundColor(Color.BLACK);
        } else
            mainView.setBackgroundColor(Color.WHITE);
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            quickReturnHeader.setBackgroundResource(R.drawable.shape_rounded2);
        } else {
            // Light theme: a pill with corner radius 250 in the app accent colour; if
            // application.accentColor cannot be parsed, the header keeps the background from its
            // layout.
            try {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(250);
                gradientDrawable.setColor(Color.parseColor(application.accentColor));
                quickReturnHeader.setBackground(gradientDrawable);
            } catch (Exception e) {

            }

        }
        return mainView;

    }
    /**
     * Builds the adapter over groups and immediately requests offset 0 through fetchArticles,
     * whose RefreshCallback sends the result down the fresh path of showArticles; page is left at
     * 1.
     */
    private void setupAdapter() {
        // Night mode is read once per adapter and handed over through adapter.nightMode.
        nightMode = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .getBoolean("setting_is_night_view", false);
        pageIndex = 0;
        AppUtils.log("chieu day rs:" + StartActivity.homeItems.length);
        adapter = new MixedVideoListAdapter(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager(), R.layout.firt_activity, groups);
        adapter.nightMode = nightMode;
        fetchArticles();
    }
    /**
     * Merges one response into the list. Both paths first keep only articles whose arcId compares
     * equal to none already in articles. fresh=true handles a reload of offset 0: when all 20 are
     * unseen (20 is the limit in the URL), everything is replaced and the list jumps to the top;
     * otherwise the unseen ones go to the front and every group is rebuilt. fresh=false appends
     * the unseen ones after the existing articles.
     */
    private void showArticles(Article[] arcs, boolean fresh){
        if(fresh){
            ArrayList<Article> newItems = new ArrayList<Article>();
            for(Article a : arcs){
                boolean found = false;
                for(Article na:articles){
                    if(((a.arcId).compareTo(na.arcId))==0){
                        found = true;
                        break;
                    }
                }
                if(!found) newItems.add(a);
            }
            // Example: after onCreate, articles is empty and a response of 20 gives 20 unseen, so
            // this branch runs; a later refresh with 3 unseen out of 20 takes the else branch and
            // puts those 3 ahead of the rest.
            if(newItems.size()==20){
                articles.clear();
                pending.clear();
                groups.clear();
                Collections.addAll(articles, arcs);
                Collections.addAll(pending, arcs);
                articleList.setSelection(0);
            }else {
                for(Article n:newItems){
                    // Each goes in at its own index among the new ones, so new [A, B] gives
                    // articles starting A, B.
                    articles.add(newItems.indexOf(n), n);
                }
                // The rows are regrouped from articles, so the new items show on top of the list.
                groups.clear();
                // pending is empty at this point because every earlier merge ended in
                // regroupArticles, so it now holds the whole list for a complete regroup.
                pending.addAll(articles);
            }
            // Zero unseen articles, which includes an empty response, shows the no-new-items
            // message; any other count reports the update.
            if(newItems.size()==0) this.showMessage("Chưa có Đề Xuất hơn");
            else this.showMessage("Dữ liệu đã được cập nhật");
        }else{
            ArrayList<Article> newItems = new ArrayList<Article>();
            for(Article a : arcs){
                boolean found = false;
                for(Article na:articles){
                    if(((a.arcId).compareTo(na.arcId))==0){
                        found = true;
                        break;
                    }
                }
                if(!found) newItems.add(a);
            }
            // Unseen articles of a scroll page keep the server's order and go after everything
            // already loaded, so they appear below the current rows.
            for(Article n:newItems){
                articles.add(n);
                pending.add(n);
            }
        }
        regroupArticles();
        adapter.notifyDataSetChanged();
    }
    /**
     * Empties pending into one-article groups appended after the existing ones. groups is cleared
     * only on a full replace or a refresh, so the full-width pattern continues across appends.
     */
    private void regroupArticles(){
        AppUtils.log(pending.size()+"------------------------------");
        while(pending.size()>0){
            ArticleGroup g = new ArticleGroup();
            ArrayList<Article> as = new ArrayList<Article>();
            as.add(pending.get(0));
            pending.remove(0);
            g.articles = as;
            // every eighth group is shown full width
            if(groups.size()>1)
                if((groups.size()+1)%8==0){

                    // Example: with 7 groups already present, 7+1 divides by 8, so the group added
                    // at index 7 is full width, and then the groups at indexes 15, 23 and so on.
                    g.fullWidth = true;
                }
            groups.add(g);
        }
    }
    /**
     * Swipe-to-refresh entry point that requests offset 0 again; an exception while starting the
     * request goes to showLoadError instead of reaching the caller.
     */
    public void refreshArticles(){
        try{
            loader = new ArticleListLoader(tag, "http://news.example/media/videos?limit=20&from=0", new RefreshCallback());
            loader.load();}catch (Exception e){
            showLoadError();
        }
    }
    /**
     * Same request as refreshArticles but without the catch, so a failure to start propagates to
     * setupAdapter and, during onCreate, into its fallback to initLoader.
     */
    private void fetchArticles(){
        loader = new ArticleListLoader(tag, "http://news.example/media/videos?limit=20&from=0", new RefreshCallback());
        loader.load();
    }
    /**
     * Only newArticles is read. With clearFirst, articles, pending and groups are replaced by all
     * of newArticles, duplicates included; without it, only entries whose arcId is not yet in
     * articles are appended, as in the non-fresh path of showArticles.
     */
    private void replaceArticles(Article[] newArticles, Article[] otherNewArticles, Article[] otherOtherNewArticles, boolean clearFirst){
        if(clearFirst){
            ArrayList<Article> newItems = new ArrayList<Article>();
            for(Article a : newArticles){
                boolean found = false;
                for(Article na:articles){
                    if(((a.arcId).compareTo(na.arcId))==0){
                        found = true;
                        break;
                    }
                }
                if(!found) newItems.add(a);
            }
            articles.clear();
            pending.clear();
            groups.clear();
            Collections.addAll(articles, newArticles);
            Collections.addAll(pending, newArticles);
        }else{
            ArrayList<Article> newItems = new ArrayList<Article>();
            for(Article a : newArticles){
                boolean found = false;
                for(Article na:articles){
                    if(((a.arcId).compareTo(na.arcId))==0){
                        found = true;
                        break;
                    }
                }
                if(!found) newItems.add(a);
            }
            for(Article n:newItems){
                articles.add(n);
                pending.add(n);
            }
        }
        regroupArticles();
        adapter.notifyDataSetChanged();
    }
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            refreshArticles();
        }
    }
    /**
     * Appends a result the way LoadMoreCallback does, but also hides the progress indicator and
     * the quick-return header; the getActivity() check stops all work once the fragment has no
     * activity.
     */
    class InitialLoadCallback implements AsyncLoader.Callback{
        @Override
        public void onSuccess(Object result){
            if(getActivity() == null){
                log("activity is null, no action");
                return;
            }
            hideProgress();
            final Article[] articles = (Article[])result;
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    showArticles(articles,false);
                    quickReturnHeader.setVisibility(View.GONE);
                }
            });
        }
        @Override
        public void onError(){
            // The error is shown to the user; any exception while doing so, such as getString
            // without an attached activity, is only printed.
            try{
                hideProgress();
                showError(getString(R.string.txtCanNotLoadData));
                AppUtils.log("khong tai duoc du lieu");
            }catch(Exception e){e.printStackTrace();}
        }
    }
    /**
     * Serves both the initial fetch and swipe refreshes: it stops the spinner on the UI thread
     * and, on success, merges the result through the fresh path of showArticles.
     */
    class RefreshCallback implements AsyncLoader.Callback{
        @Override
        public void onSuccess(Object result){
            if(getActivity() == null){
                log("activity is null, no action");
                AppUtils.log("activity is null, no action");
                return;
            }
            final Article[] articles = (Article[])result;
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    showArticles(articles, true);
                }
            });
        }
        @Override
        public void onError(){
            if(getActivity() == null){
                log("activity is null, no action");
                AppUtils.log("activity is null, no action");
                return;
            }
            // Only the spinner reset is posted to the UI thread; showError runs on whichever
            // thread called onError.
            getActivity().runOnUiThread(new StopRefreshRunnable());
            showError(getString(R.string.txtCanNotLoadData));
        }
        class StopRefreshRunnable implements Runnable{
            @Override
            public void run(){
                refreshLayout.setRefreshing(false);
            }
        }
    }
    /**
     * Used by initLoader for offset 0. page is raised before the UI update is posted, so it is
     * already 1 when the first scroll request is built; onError changes nothing, and page stays 0.
     */
    class LoadMoreCallback implements AsyncLoader.Callback{
        @Override
        public void onSuccess(Object result){
            if(getActivity() == null) return;
            page++;
            final Article[] articles = (Article[])result;
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    showArticles(articles, false);
                }
            });
        }
        @Override
        public void onError(){}
    }
    /**
     * Starts the next page as the user nears the end and shows a back-to-top header while
     * scrolling up. canLoad true blocks a new request: a totalItemCount above lastTotal sets it
     * false, which lets the near-end check fire, and firing sets it true again.
     */
    public class ScrollListener implements AbsListView.OnScrollListener{
        /**
         * Rows left below the visible ones at which loading starts: with 40 rows, 6 visible and
         * the first visible at 32, 40-6=34 is at most 32+2, so a request goes out.
         */
        private int visibleThreshold = 2;
        private int lastTotal = 0, lastFirstVisible;
        private boolean canLoad = true;
        private String url;
        public ScrollListener(String url){
            this.url = url;
        }
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            // nothing
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(canLoad && totalItemCount>lastTotal){
                canLoad = false;
                lastTotal = totalItemCount;
            }
            if(!canLoad && totalItemCount-visibleItemCount<=(firstVisibleItem+visibleThreshold)){
                // Lists with fewer than 5 rows never page, so a near-empty first response does not
                // start further requests.
                if(totalItemCount>=5){
                    // Disarms until totalItemCount exceeds lastTotal again or the request ends with
                    // a failure or with articles that add no rows, giving one request at a time.
                    canLoad = true;
                    try {
                        // The offset comes from the pages loaded so far: page 1 asks for from=20
                        // and page 2 for from=40. page only rises on success, so a failed request
                        // is repeated with the same offset.
                        url="http://news.example/media/videos?limit=20&from="+20*page;

                        loader = new ArticleListLoader(tag, url, new ScrollLoadCallback());
                        loader.load();

                    }catch(Exception e){
                        AppUtils.log("ko load more :"+e);
                    }
                }
            }
            // Scrolling down hides the header; scrolling up shows it as a back-to-top button once
            // the first visible row is past index 4, and hides it nearer the top.
            if(lastFirstVisible < firstVisibleItem){
                quickReturnHeader.setVisibility(View.GONE);
            }
            if(lastFirstVisible > firstVisibleItem){
                if(firstVisibleItem > 4){
                    quickReturnHeader.setText("Lên đầu trang");
                    Drawable img = getResources().getDrawable( R.drawable.ic_action_up );
                    quickReturnHeader.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                    quickReturnHeader.setVisibility(View.VISIBLE);
                }else{
                    quickReturnHeader.setVisibility(View.GONE);
                }
            }
            lastFirstVisible = firstVisibleItem;
        }
        /**
         * Raises page on every successful response, even an empty one. A non-empty response
         * re-arms the listener, even when all its articles are duplicates; an empty one leaves
         * canLoad true, so paging waits until totalItemCount grows. onError re-arms without
         * raising page.
         */
        class ScrollLoadCallback implements AsyncLoader.Callback{
            @Override
            public void onSuccess(Object result){
                if(getActivity() == null){
                    log("activity is null, no action");
                    return;
                }
                page++;
                final Article[] articles = (Article[])result;
                if(articles.length>0) canLoad = false;
                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        showArticles(articles, false);
                    }
                });
            }
            @Override
            public void onError(){ canLoad = false; }
        }
    }
}
