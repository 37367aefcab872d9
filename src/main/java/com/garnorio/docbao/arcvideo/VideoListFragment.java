/*
 * Shows YouTube Data API search results for five fixed queries as a scrolling list, with a row of
 * five tabs that picks the query. onCreate builds the adapter through setupAdapter, which maps the
 * saved "tab" preference to the static category and fetches the first page. onCreateView attaches
 * that adapter and an EndlessScrollListener, then colours the tabs from the "color" preference.
 * Each fetch runs on a pool thread and parses on the UI thread into Article objects, which are
 * queued in pendingArticles and then moved into the groups list the adapter shows. Scrolling near
 * the end calls loadNextPage with the last nextPageToken, and HomeActivity.activity supplies
 * preferences and the UI thread throughout.
 */
package com.garnorio.docbao.arcvideo;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuView;
import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.R;
import com.garnorio.docbao.StartActivity;
import com.garnorio.docbao.adapter.VideoListAdapter;
import com.garnorio.docbao.basemore.BaseFragment;
import com.garnorio.docbao.json.JsonRequest;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.model.ArticleGroup;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListFragment extends BaseFragment {
    private VideoListAdapter adapter;
    public static ArrayList<Article> articleList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // onCreate runs on the UI thread, so runOnUiThread calls setupAdapter at once, before
            // onCreateView attaches the adapter. If HomeActivity.activity is null, the exception
            // is swallowed and no adapter is built.
            HomeActivity.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    setupAdapter();
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Shared across instances; setupAdapter resets it to 0, and so does the scroll listener when
     * row 5 becomes the first visible row.
     */
    public static int position;
    public static int visibleCount;
    /**
     * Every parsed article; each page's items are inserted at the front, so newer pages sit ahead
     * of older ones here.
     */
    private ArrayList<Article> articles = new ArrayList<Article>();
    /**
     * Backing list of the adapter; rows appear only after groupPendingArticles appends to it and
     * notifyDataSetChanged runs.
     */
    private ArrayList<ArticleGroup> groups = new ArrayList<ArticleGroup>();
    public static Article currentArticle;
    /**
     * Holds the current response's articles until the loop reaches index 0, then
     * groupPendingArticles drains it.
     */
    private ArrayList<Article> pendingArticles = new ArrayList<Article>();
    public String title = "";
    /**
     * Overwritten by each successful response and read by the scroll listener for the next page
     * request.
     */
    public String nextPageToken = "";

    /**
     * Chooses the search query in loadCategory and loadNextPage; tab 1 maps to 1, tab 2 to 3, tab
     * 3 to 4, tab 4 to 5 and tab 0 to 2.
     */
    public static int category;

    public static ListView articleListView;
    public static WebView youtubeView;
    private String logTag = "ListArticleHotFragment";
    public LinearLayout menuLayout;
    public FrameLayout fmbongda;
    public FrameLayout fmtonghop;
    public FrameLayout fmphapluat;
    public FrameLayout fm24h;
    public FrameLayout fmchonloc;

    public TextView txtbongda;
    public TextView txttonghop;
    public TextView txtphapluat;
    public TextView txt24h;
    public TextView txtchonloc;
    public View videosLayout;

    public Typeface font;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layout and font are built again on every onCreateView, while the adapter from onCreate
        // is reused.
        View rootView = inflater.inflate(R.layout.chitietbai2, container,
                false);

        font = Typeface.createFromAsset(HomeActivity.activity.getAssets(), "agency.ttf");

        articleListView = rootView.findViewById(R.id.listArticles);
        articleListView.setOnScrollListener(new EndlessScrollListener());
        // The adapter was created in onCreate through setupAdapter, so this attaches whatever
        // groups already hold.
        articleListView.setAdapter(adapter);

        youtubeView = rootView.findViewById(R.id.wvyoutube);

        fmbongda = rootView.findViewById(R.id.fmbongda);
        fmtonghop = rootView.findViewById(R.id.fmtonghop);
        fmphapluat = rootView.findViewById(R.id.fmphapluat);
        fm24h = rootView.findViewById(R.id.fm24h);
        fmchonloc = rootView.findViewById(R.id.fmchonloc);

        txtbongda = rootView.findViewById(R.id.txtbongda);
        txtbongda.setTypeface(font);
        txttonghop = rootView.findViewById(R.id.txttonghop);
        txttonghop.setTypeface(font);
        txtphapluat = rootView.findViewById(R.id.txtphapluat);
        txtphapluat.setTypeface(font);
        txt24h = rootView.findViewById(R.id.txt24h);
        txt24h.setTypeface(font);
        txtchonloc = rootView.findViewById(R.id.txtchonloc);
        txtchonloc.setTypeface(font);

        menuLayout = rootView.findViewById(R.id.linmenutong);

        videosLayout = rootView.findViewById(R.id.linevideos);

        // Each tab writes its number to the "tab" preference before reloading, so setupAdapter
        // picks the same tab next time the fragment is created.
        fmbongda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.setPref(HomeActivity.activity, "tab", "1");

                selectSports();

            }
        });

        fmtonghop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.setPref(HomeActivity.activity, "tab", "2");
                selectGeneral();

            }
        });
        fmphapluat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.setPref(HomeActivity.activity, "tab", "3");
                selectLaw();

            }
        });
        fm24h.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.setPref(HomeActivity.activity, "tab", "4");
                selectNews();

            }
        });
        fmchonloc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.setPref(HomeActivity.activity, "tab", "0");
                selectAnimals();

            }
        });

        if (!getActivity().getTitle().toString().equals(title)) {
            getActivity().setTitle(title);
        }
        // "color" == "1" means the dark theme is active
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            rootView.setBackgroundColor(Color.BLACK);
            menuLayout.setBackgroundColor(Color.BLACK);
            txt24h.setTextColor(Color.WHITE);
            txtbongda.setTextColor(Color.WHITE);
            txtphapluat.setTextColor(Color.WHITE);
            txttonghop.setTextColor(Color.WHITE);
            txtchonloc.setTextColor(Color.WHITE);
            videosLayout.setBackgroundColor(Color.parseColor("#FF222222"));
        } else {
            rootView.setBackgroundColor(Color.WHITE);
            menuLayout.setBackgroundColor(Color.parseColor("#dadedd"));
            txt24h.setTextColor(Color.parseColor("#446261"));
            txtbongda.setTextColor(Color.parseColor("#446261"));
            txtphapluat.setTextColor(Color.parseColor("#446261"));
            txttonghop.setTextColor(Color.parseColor("#446261"));
            txtchonloc.setTextColor(Color.parseColor("#446261"));
            videosLayout.setBackgroundColor(Color.parseColor("#dadedd"));
        }

        // Only the tab held in the tab field gets the highlight colour; the rest keep the menu
        // background set above, and a value outside 0 to 4 highlights none.
        if (tab == 0) {
            if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
                fmchonloc.setBackgroundColor(Color.parseColor("#FF222222"));
            } else {
                fmchonloc.setBackgroundColor(Color.WHITE);
            }
        }
        if (tab == 1) {
            if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
                fmbongda.setBackgroundColor(Color.parseColor("#FF222222"));
            } else {
                fmbongda.setBackgroundColor(Color.WHITE);
            }
        }
        if (tab == 2) {
            if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
                fmtonghop.setBackgroundColor(Color.parseColor("#FF222222"));
            } else {
                fmtonghop.setBackgroundColor(Color.WHITE);
            }
        }
        if (tab == 3) {
            if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
                fmphapluat.setBackgroundColor(Color.parseColor("#FF222222"));
            } else {
                fmphapluat.setBackgroundColor(Color.WHITE);
            }
        }
        if (tab == 4) {
            if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
                fm24h.setBackgroundColor(Color.parseColor("#FF222222"));
            } else {
                fm24h.setBackgroundColor(Color.WHITE);
            }
        }
        return rootView;
    }

    /**
     * Highlights this tab, dims the other four, sets the category and reloads the list; the other
     * four select methods follow the same pattern with their own tab and category.
     */
    public void selectSports() {
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            fmbongda.setBackgroundColor(Color.parseColor("#FF222222"));
            fm24h.setBackgroundColor(Color.BLACK);
            fmphapluat.setBackgroundColor(Color.BLACK);
            fmtonghop.setBackgroundColor(Color.BLACK);
            fmchonloc.setBackgroundColor(Color.BLACK);
        } else {
            fmbongda.setBackgroundColor(Color.WHITE);
            fm24h.setBackgroundColor(Color.parseColor("#dadedd"));
            fmphapluat.setBackgroundColor(Color.parseColor("#dadedd"));
            fmtonghop.setBackgroundColor(Color.parseColor("#dadedd"));
            fmchonloc.setBackgroundColor(Color.parseColor("#dadedd"));
        }
        // category must be set before loadCategory reads it, and later next-page requests reuse it
        // too.
        category = 1;
        try {
            // Any exception here is swallowed, so if clear throws, loadCategory is skipped and the
            // list keeps its old rows.
            adapter.clear();
            loadCategory();
        } catch (Exception e) {
        }

    }

    public void selectGeneral() {
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            fmtonghop.setBackgroundColor(Color.parseColor("#FF222222"));
            fm24h.setBackgroundColor(Color.BLACK);
            fmphapluat.setBackgroundColor(Color.BLACK);
            fmbongda.setBackgroundColor(Color.BLACK);
            fmchonloc.setBackgroundColor(Color.BLACK);

        } else {
            fmtonghop.setBackgroundColor(Color.WHITE);
            fmbongda.setBackgroundColor(Color.parseColor("#dadedd"));
            fm24h.setBackgroundColor(Color.parseColor("#dadedd"));
            fmphapluat.setBackgroundColor(Color.parseColor("#dadedd"));
            fmchonloc.setBackgroundColor(Color.parseColor("#dadedd"));
        }
        // General tab shows category 3.
        category = 3;
        try {
            adapter.clear();
            loadCategory();
        } catch (Exception e) {
        }

    }

    public void selectLaw() {
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            fmphapluat.setBackgroundColor(Color.parseColor("#FF222222"));
            fm24h.setBackgroundColor(Color.BLACK);
            fmtonghop.setBackgroundColor(Color.BLACK);
            fmbongda.setBackgroundColor(Color.BLACK);
            fmchonloc.setBackgroundColor(Color.BLACK);
        } else {
            fmphapluat.setBackgroundColor(Color.WHITE);
            fmtonghop.setBackgroundColor(Color.parseColor("#dadedd"));
            fmbongda.setBackgroundColor(Color.parseColor("#dadedd"));
            fm24h.setBackgroundColor(Color.parseColor("#dadedd"));
            fmchonloc.setBackgroundColor(Color.parseColor("#dadedd"));
        }
        // Law tab shows category 4; this one also refreshes the list view right after clearing.
        category = 4;
       try {
            adapter.clear();
            adapter.notifyDataSetChanged();
            loadCategory();
        } catch (Exception e) {
        }

    }

    public void selectNews() {
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            fm24h.setBackgroundColor(Color.parseColor("#FF222222"));
            fmphapluat.setBackgroundColor(Color.BLACK);
            fmtonghop.setBackgroundColor(Color.BLACK);
            fmbongda.setBackgroundColor(Color.BLACK);
            fmchonloc.setBackgroundColor(Color.BLACK);
        } else {
            fm24h.setBackgroundColor(Color.WHITE);
            fmphapluat.setBackgroundColor(Color.parseColor("#dadedd"));
            fmtonghop.setBackgroundColor(Color.parseColor("#dadedd"));
            fmbongda.setBackgroundColor(Color.parseColor("#dadedd"));
            fmchonloc.setBackgroundColor(Color.parseColor("#dadedd"));
        }
        // News tab shows category 5.
        category = 5;
        try {
            adapter.clear();
            loadCategory();
        } catch (Exception e) {
        }
    }

    public void selectAnimals() {
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            fmchonloc.setBackgroundColor(Color.parseColor("#FF222222"));
            fmphapluat.setBackgroundColor(Color.BLACK);
            fmtonghop.setBackgroundColor(Color.BLACK);
            fmbongda.setBackgroundColor(Color.BLACK);
            fm24h.setBackgroundColor(Color.BLACK);
        } else {
            fmchonloc.setBackgroundColor(Color.WHITE);
            fmphapluat.setBackgroundColor(Color.parseColor("#dadedd"));
            fmtonghop.setBackgroundColor(Color.parseColor("#dadedd"));
            fmbongda.setBackgroundColor(Color.parseColor("#dadedd"));
            fm24h.setBackgroundColor(Color.parseColor("#dadedd"));
        }
        // The tab saved as "0" maps to category 2.
        category = 2;
        try {
            adapter.clear();
            loadCategory();
        } catch (Exception e) {
        }
    }

    public int tab = 1;

    /**
     * Builds the adapter over groups, so rows added to groups later show after
     * notifyDataSetChanged. It then restores the saved tab and starts the first fetch.
     */
    private void setupAdapter() {
        try {
            position = 0;
            adapter = new VideoListAdapter(
                    getActivity().getApplicationContext(), getActivity()
                    .getSupportFragmentManager(), R.layout.firt_activity,
                    groups);
            // A missing or non-numeric "tab" preference falls back to tab 2, which maps to
            // category 3.
            try {
                tab = Integer.parseInt(AppUtils.getPref(HomeActivity.activity,
                        "tab"));
            } catch (Exception e) {
                tab = 2;
            }
            // Map the saved tab to its video category
            if (tab == 1) {
                category = 1;
            }
            if (tab == 2) {
                category = 3;
            }
            if (tab == 3) {
                category = 4;
            }
            if (tab == 4) {
                category = 5;
            }
            if (tab == 0) {
                category = 2;
            }

            // The fetch returns at once; rows arrive later from the background request.
            loadCategory();
        } catch (Exception e) {
        }

    }

    /**
     * Moves queued articles front to back into groups, one article per group, leaving
     * pendingArticles empty; for example pending [A, B] adds groups [A] and [B] at the end.
     */
    private void groupPendingArticles() {
        while (pendingArticles.size() > 0) {
            ArticleGroup articleGroup = new ArticleGroup();
            ArrayList<Article> articlesArray = new ArrayList<Article>();
            articlesArray.add(pendingArticles.get(0));
            pendingArticles.remove(0);
            articleGroup.articles = articlesArray;
            groups.add(articleGroup);
        }
    }

    /**
     * Exactly one query is sent for categories 1 to 5; any other category value sends no request.
     */
    public void loadCategory() {
        // Today (day+month+year) is only logged and does not affect the request.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd+MM+yyyy");

        AppUtils.log(formatter.format(new Date()));
        if (category == 5) {
            loadVideos("order=date&q=thoi+su+vtv");

        }
        if (category == 4) {
            loadVideos("order=date&q=ban+tin+24h");
        }
        if (category == 3) {
            loadVideos("order=date&q=hài+hước");
        }
        if (category == 1) {
            loadVideos("order=date&q=the+thao+bong+da");
        }
        if (category == 2 ) {
            AppUtils.randomInt(10, 0);
            loadVideos("order=date&q=the+gioi+dong+vat");
        }
    }

    /**
     * Fetches the first page for one query, choosing one of up to six API keys at random for each
     * call.
     */
    public void loadVideos(String keyword) {
        JsonRequest jsonRequest = new JsonRequest();

        String key;
        // keyIndex indexes apiKeys, which has six slots, so the value must stay within 0 to 5.
        int keyIndex = AppUtils.randomInt(5, 0);
        // The API keys are stored as one string separated by "@@@"
        String[] apiKeys = new String[6];
        // Each split is guarded on its own, so a youtubeApiKeys with fewer than six '@@@' parts
        // leaves the later slots null instead of throwing.
        try {
            apiKeys[0] = StartActivity.youtubeApiKeys.split("@@@")[0];
        } catch (Exception e) {
        }

        try {
            apiKeys[1] = StartActivity.youtubeApiKeys.split("@@@")[1];
        } catch (Exception e) {
        }

        try {
            apiKeys[2] = StartActivity.youtubeApiKeys.split("@@@")[2];
        } catch (Exception e) {
        }

        try {
            apiKeys[3] = StartActivity.youtubeApiKeys.split("@@@")[3];
        } catch (Exception e) {
        }

        try {
            apiKeys[4] = StartActivity.youtubeApiKeys.split("@@@")[4];
        } catch (Exception e) {
        }

        try {
            apiKeys[5] = StartActivity.youtubeApiKeys.split("@@@")[5];
        } catch (Exception e) {
        }
        // If the chosen slot was left null, string concatenation puts the text "null" into the key
        // parameter.
        key = apiKeys[keyIndex];

        AppUtils.log("key :" + keyIndex);
        // keyword must already be query-encoded, with '+' for spaces, because it is placed in the
        // URL as is, followed by the type and key parameters. The request runs on a background
        // thread and its answer is handled on the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() { public void run() {
        // keyword begins with "order=" and has no leading '&', so the prefix returned by
        // MaterialMenuView.decode is joined to it directly.
        JSONObject json = jsonRequest.getJsonFromUrl(MaterialMenuView.decode("j1J7+u++9NsUdoFnLU/k4mTOi5OU+ORmIDGzVy8hsVltYmTy18WNB1hsTqPRxIGmR7/B+5WLXzHlJMZq9gtyDR3TsjeEShLONsM94BuGbVLhTxQAcSCCDOX117V2EoSa")
                + keyword + "&type=video&key=" + key);
        HomeActivity.activity.runOnUiThread(new Runnable() { public void run() {
        try {

            // Any failure from here on, including a null json, ends in the catch below and is only
            // logged, so the list keeps its current rows.
            JSONArray items = json.getJSONArray("items");
            // If the response has no nextPageToken this throws before any item is read, so that
            // page adds nothing.
            nextPageToken = json.getString("nextPageToken");
            AppUtils.log(nextPageToken);

            // Walking backwards and inserting at index 0 keeps response order: items [A, B, C]
            // give C, then B before C, then A, ending as [A, B, C].
            for (int index = items.length() - 1; index >= 0; index--) {

                currentArticle = new Article();
                JSONObject post = items.getJSONObject(index);
                // Reads the title's characters as ISO-8859-1 bytes and decodes them as UTF-8. Only
                // UnsupportedEncodingException is caught here, so a missing field throws to the
                // outer catch, ends the loop, and leaves the queued articles in pendingArticles
                // until a later response reaches index 0.
                try {
                    currentArticle.title = new String(post.getJSONObject("snippet")
                            .getString("title").getBytes("ISO-8859-1"),
                            "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
                try {
                    // Every exception is caught here, so an item without id.videoId is still
                    // added, with videoId left unset.
                    currentArticle.videoId = post.getJSONObject("id")
                            .getString("videoId");
                } catch (Exception e) {
   
                }
                try {
                    currentArticle.source = new String(post.getJSONObject("snippet")
                            .getString("channelTitle").getBytes("ISO-8859-1"),
                            "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
                // publishedAt has no guard of its own; if it is missing, the outer catch ends this
                // page.
                String date = post.getJSONObject("snippet").getString(
                        "publishedAt");
                try {
                    // Keeps the text before the first 'T', so a value shaped like
                    // YYYY-MM-DDThh:mm:ssZ leaves YYYY-MM-DD, which is appended to the channel
                    // name after " - ".
                    date = date.split("T")[0];
                    currentArticle.source = currentArticle.source + " - "
                            + date;
                } catch (Exception e) {
      
                }
                try {
                    // Uses the URL of the "default" thumbnail size, with the same byte
                    // reinterpretation as the title.
                    currentArticle.thumbnail = new String(post.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("default").getString("url").getBytes("ISO-8859-1"),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                // currentArticle is static and ends up holding the last item parsed, which is the
                // response's first item.
                articles.add(0, currentArticle);
                pendingArticles.add(0, currentArticle);

                // Groups are built once the whole first page is queued, whatever its size.
                if (index == 0) {
                    groupPendingArticles();
                    adapter.notifyDataSetChanged();
                }

            }


        } catch (Exception e) {
            AppUtils.log(e.toString());
        }
        }});
        }});
    }

    /**
     * Builds the next-page URL for the current category; for token ABC and category 1 it becomes
     * the search URL with pageToken=ABC&part=snippet&maxResults=50&order=date&q=the+thao+bong+da,
     * and loadVideosFromUrl then appends &type=video&key=... to it.
     */
    public void loadNextPage(String token) {
        String url = "https://www.googleapis.com/youtube/v3/search?pageToken="
                + token + "&part=snippet&maxResults=50&";
        if (category == 5) {
            url = url + "order=date&q=thoi+su+vtv";

        }
        if (category == 4) {
            url = url + "order=date&q=ban+tin+24h";
        }
        if (category == 3) {
            url = url + "order=date&q=hài+hước";
        }
        if (category == 1) {
            url = url + "order=date&q=the+thao+bong+da";
        }
        if (category == 2) {
            url = url + "order=date&q=the+gioi+dong+vat";
        }
        AppUtils.log(url);
        loadVideosFromUrl(url);
    }

    /**
     * Same fetch and parse as loadVideos, but the caller supplies the whole URL apart from the
     * type and key parameters.
     */
    public void loadVideosFromUrl(String url) {
        JsonRequest jsonRequest = new JsonRequest();
        String key;
        // Same random choice over the six key slots as in loadVideos.
        int keyIndex = AppUtils.randomInt(5, 0);
        String[] apiKeys = new String[6];
        try {
            apiKeys[0] = StartActivity.youtubeApiKeys.split("@@@")[0];
        } catch (Exception e) {
        }

        try {
            apiKeys[1] = StartActivity.youtubeApiKeys.split("@@@")[1];
        } catch (Exception e) {
        }

        try {
            apiKeys[2] = StartActivity.youtubeApiKeys.split("@@@")[2];
        } catch (Exception e) {
        }

        try {
            apiKeys[3] = StartActivity.youtubeApiKeys.split("@@@")[3];
        } catch (Exception e) {
        }

        try {
            apiKeys[4] = StartActivity.youtubeApiKeys.split("@@@")[4];
        } catch (Exception e) {
        }

        try {
            apiKeys[5] = StartActivity.youtubeApiKeys.split("@@@")[5];
        } catch (Exception e) {
        }

        key = apiKeys[keyIndex];
        // The request runs on a background thread and its answer is handled on the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() { public void run() {
        // The key chosen above is captured by the background runnable, so every request in this
        // call uses one key.
        JSONObject json = jsonRequest.getJsonFromUrl(url
                + "&type=video&key="+key);
        HomeActivity.activity.runOnUiThread(new Runnable() { public void run() {
        try {

            JSONArray items = json.getJSONArray("items");
            // A missing token throws here, drops this page, and leaves the previous token in
            // nextPageToken.
            nextPageToken = json.getString("nextPageToken");
            AppUtils.log(nextPageToken);

            for (int index = items.length() - 1; index >= 0; index--) {

                currentArticle = new Article();
                JSONObject post = items.getJSONObject(index);
                try {
                    currentArticle.title = new String(post.getJSONObject("snippet")
                            .getString("title").getBytes("ISO-8859-1"),
                            "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
                // Any exception is caught, so an item without id.videoId is still kept with
                // videoId unset.
                try {
                    currentArticle.videoId = post.getJSONObject("id")
                            .getString("videoId");
                } catch (Exception e) {
   
                }
                try {
                    currentArticle.source = new String(post.getJSONObject("snippet")
                            .getString("channelTitle").getBytes("ISO-8859-1"),
                            "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
                String date = post.getJSONObject("snippet").getString(
                        "publishedAt");
                try {
                    date = date.split("T")[0];
                    currentArticle.source = currentArticle.source + " - "
                            + date;
                } catch (Exception e) {
      
                }
                try {
                    currentArticle.thumbnail = new String(post.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("default").getString("url").getBytes("ISO-8859-1"),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                // New pages go to the front of articles, but groupPendingArticles appends their
                // groups at the end, so the list shows pages in fetch order.
                articles.add(0, currentArticle);
                pendingArticles.add(0, currentArticle);

                // Like the first page, every next page builds its groups and refreshes the
                // adapter, whatever its size.
                if (index == 0) {
                    groupPendingArticles();
                    adapter.notifyDataSetChanged();
                }

            }


        } catch (Exception e) {
           AppUtils.log(e.toString());
        }
        }});
        }});
    }



    /**
     * Watches the list's scroll position and asks for the next page once the last rows come near
     * the bottom of the screen.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * Starts true, so the first layout with rows only records the row count and does not
         * fetch.
         */
        private boolean loading = true;
        private int previousTotal = 0;
        /**
         * Fetch once the rows still below the visible window are no more than two past the first
         * visible row.
         */
        private int visibleThreshold = 2;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // loading clears only after totalItemCount grows past previousTotal, so each growth of
            // the list allows one fetch. A fetch that adds no rows leaves loading true. A list
            // emptied or refilled with fewer rows, as on a category switch, counts from zero again.
            if (totalItemCount < previousTotal) previousTotal = 0;
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Example: 20 rows, 8 visible, first visible 10 gives 20 - 8 = 12, which is not above
            // 10 + 2 = 12, so a fetch starts.
            if (!loading
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // Near the end of the list: fetch the next page
                if (totalItemCount >= 5) {
                    loading = true;
                    try {
                        AppUtils.log("load more");
                        // If the request fails, loading stays true until the row count grows, so
                        // no further page is asked for before then.
                        loadNextPage(nextPageToken);
                    } catch (Exception e) {
                        AppUtils.log("next page eror");
                    }

                }
            }

            // Resets the shared position whenever row 5 becomes the first visible row.
            if (firstVisibleItem > 0) {
                if (firstVisibleItem == 5) {

                    position = 0;
                }

            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
