/*
 * Shows a list of articles whose adapter is built only after a background download of a tip file
 * finishes. onCreate queues a TipsDownloadTask on the UI thread. The task's background step reads
 * up to 14 lines into the shared static tipLines, then calls initAdapter, which reads the
 * night-mode setting, resets the static pageIndex, builds the adapter over groups and splits the
 * tip lines. onPostExecute attaches that adapter to the static list view if the fragment still has
 * a view. onCreateView inflates the layout, hides the header and styles the background and header
 * from the "color" preference.
 */
package com.garnorio.docbao;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorio.docbao.adapter.MixedVideoListAdapter;
import com.garnorio.docbao.loader.ArticleListLoader;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.model.ArticleGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ArticleListFragment extends Fragment {

    private String tag = "listArticleFragment";
    private MixedVideoListAdapter listAdapter;
    private ArrayList<ArticleGroup> groups = new ArrayList<>();
    private ArrayList<Article> articleItems = new ArrayList<>();
    public String title = "";
    private int page = 1;
    public static ArrayList<Article> articles = new ArrayList<Article>();
    public static int pageIndex;
    private boolean nightMode = false;
    /**
     * Holds 20 slots, but the download writes only indexes 0 to 13, so slots 14 to 19 stay null.
     */
    public static String[] tipLines = new String[20];
    ArticleListLoader tipsLoader;
    public String videoUrl = "http://video-source.example/media/videos?limit=20&from=0";
    static TextView headerText;
    public static ListView articleList;
    SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.baichitiet, container, false);
        headerText = rootView.findViewById(R.id.quick_return_header_tv);
        headerText.setVisibility(View.GONE);
        articleList = rootView.findViewById(R.id.listArticles);

        // listAdapter is still null here; the finished tips download sets the one initAdapter builds.
        articleList.setAdapter(listAdapter);
        refreshLayout = rootView.findViewById(R.id.fragment_main_swipe_refresh_layout);
        // The activity title changes only when it differs from title, which starts as an empty
        // string.
        if (!getActivity().getTitle().toString().equals(title)) {
            getActivity().setTitle(title);
        }


        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap scrolls to the top only when the header shows exactly this label; any
                // other text makes the tap do nothing.
                if (headerText.getText().toString().equals("Lên đầu trang")) {
                    articleList.smoothScrollToPosition(0);
                }


            }
        });
        // A "color" preference of "1" selects dark styling: a black background and the rounded
        // drawable header. Any other value gives a white background and a header tinted with
        // application.accentColor.
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            rootView.setBackgroundColor(Color.BLACK);

        } else {
            rootView.setBackgroundColor(Color.WHITE);
        }



        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {

            headerText.setBackgroundResource(R.drawable.shape_rounded2);
        } else {
            // Color.parseColor throws on a null or malformed accentColor; the exception is
            // swallowed and the header keeps its default background.
            try {
                GradientDrawable bgShape = new GradientDrawable();
                // A 250 px radius rounds both ends fully on any header up to 500 px tall, which
                // gives it a pill shape.
                bgShape.setCornerRadius(250);
                bgShape.setColor(Color.parseColor(application.accentColor));
                headerText.setBackground(bgShape);
            } catch (Exception e) {

            }
        }
        return rootView;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If HomeActivity.activity is null, the NullPointerException is caught here and no
            // download starts, so no adapter is ever built.
            HomeActivity.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    new TipsDownloadTask().execute();
                }
            });
        } catch (Exception e) {
        }
    }

    private void initAdapter() {
        // When the fragment is detached, listAdapter keeps its previous value, which is null on
        // the first run.
        if (getActivity() == null) return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        nightMode = preferences.getBoolean("setting_is_night_view", false);
        pageIndex = 0;
        listAdapter = new MixedVideoListAdapter(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager(),
                R.layout.firt_activity, groups);
        listAdapter.nightMode = nightMode;

        parseTipLines();
    }

    public void parseTipLines() {
        // Each slot is split on "@@@" and fields 0 to 3 are read. A null slot, or a line with
        // fewer than four fields, throws; the exception is caught and the loop moves on to the
        // next index.
        for (int i = 0; i < 20; i++) {
            try {
                String title = tipLines[i].split("@@@")[0];
                String summary = tipLines[i].split("@@@")[1];
                String summaryVideoUrl = tipLines[i].split("@@@")[2];
                String videoPosition = tipLines[i].split("@@@")[3];
                AppUtils.randomInt(10000, 1000);

            } catch (Exception e) {
            }
        }

    }

    public class TipsDownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return downloadTips(params);
        }

        protected Void downloadTips(Void... params) {
            try {
                URL url = new URL("https://news-portal.example/ball/vtip.txt");
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));

                String inputLine;
                int index = 0;
                try {
                    while ((inputLine = in.readLine()) != null) {
                        // index keeps counting past 14, so the whole stream is read even though
                        // only the first 14 lines are kept.
                        if (index < 14) {
                            tipLines[index] = inputLine;
                            AppUtils.log(ArticleListFragment.tipLines[index]);
                        }
                        index++;

                    }
                    in.close();
                } catch (Exception e1) {
                    // A read error still falls through to initAdapter, so any lines read before
                    // the error are used.
                    in.close();
                }
                // Runs on the background thread. An IOException from opening the URL jumps past
                // this call, and the adapter then stays unbuilt.
                initAdapter();
            } catch (MalformedURLException e) {
                AppUtils.log(e.toString());
            } catch (IOException e) {
                AppUtils.log(e.toString());
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onDownloadFinished(result);

        }

        protected void onDownloadFinished(Void result) {
            super.onPostExecute(result);
            // getView() is null once this fragment's view is gone. articleList is static and may
            // belong to another instance, so it is not updated in that case.
            if (getView() != null) articleList.setAdapter(listAdapter);
        }
    }


}
