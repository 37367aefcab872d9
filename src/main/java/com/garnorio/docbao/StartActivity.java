/*
 * Splash screen that fills shared static state for the screens after it, then hands off. It
 * fetches a remote line-based config and a tips file, a video RSS feed, and the recent and popular
 * article lists. It also applies the stored accent color and status bar tint, and stores intent
 * extras and a points preference. Control leaves through redirect(), which RedirectListCallback
 * calls when its recent-list load succeeds. It opens a store page for the package named on the
 * config's first line, or starts HomeActivity. launchPending guards the hand-off: redirect clears
 * it, and the timeout in onCreate and forceRestart end the process if it is still set. Most steps
 * swallow exceptions, so a failed fetch leaves its fields at their defaults.
 */
package com.garnorio.docbao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnorio.docbao.util.DisplayMetricsHolder;
import com.garnorio.docbao.rss.RssFeedListener;
import com.garnorio.docbao.rss.RssFeedTask;
import com.garnorio.docbao.rss.RssItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StartActivity extends AppCompatActivity {

    private static final String TAG = "StartActivity";
    public String[] categoryNames;
    public static TextView copyrightView;
    public static TextView hotsView;
    public static TextView versionView;
    /**
     * Article arrays filled by the loader callbacks, the RSS listener and TipsLoadTask for later
     * screens; each stays null until its source succeeds.
     */
    public static com.garnorio.docbao.model.Article[] homeItems,redirectItems,popularItems,categoryPageItems,videoItems,tipItems;
    static Context appContext;
    public static com.garnorio.docbao.loader.ArticleListLoader recentFetcher;
    public static com.garnorio.docbao.loader.ArticleListLoader popularFetcher;
    public static com.garnorio.docbao.loader.ArticleListLoader categoryFetcher;
    public LinearLayout rootLayout;
    static Activity currentActivity;
    public static String intentId="";
    public static String intentTitle="";
    public static String intentHtml="";
    public static String fallbackImageUrl="";
    public static String fallbackAppPackage="";
    /**
     * Only redirect's first call clears launchPending; onCreate resets all three flags because
     * static fields outlive the activity.
     */
    public static boolean launchPending = true,homeLoaded=false,popularLoaded=false;
    public static String appPackage="";
    public static String headerArticleLine="";
    public static ArrayList<com.garnorio.docbao.model.Article> imgOrder=new ArrayList<>();
    /**
     * Mirrors the "diem" preference, with 10 when the preference is empty or unreadable.
     */
    public static int points = 10;
    public static boolean videoFailed=false;
    public Activity activity;
    public static String messageText="";
    public static String adMobAppId="",bannerAdUnitId="",nativeAdUnitId="";
    /**
     * These and the next line's fields are set by ConfigLoadTask from fixed line positions of the
     * remote config.
     */
    public static String topBannerImageUrl="",middleBannerImageUrl="",bottomBannerImageUrl="",topBannerLink="",middleBannerLink="",bottomBannerLink="",rewardLinkText="";
    public static String videoSource="",extraCategoryImageUrl="",extraCategoryLink="",extraCategoryTitle="",youtubeApiKeys="",videoUrlScript="";
    public String baseUrl  = "";
    public String recentUrl = "https://portal.example/wp-mobile.php?action=recent";
    public String popularUrl = "https://portal.example/wp-mobile.php?action=popular";
    /**
     * Replaced in loadCategoryNews by a base URL ending in "/page/", to which a page number is
     * appended.
     */
    public String categoryUrl = "https://portal.example/wp-mobile.php?action=recent";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null rather than savedInstanceState makes the framework restore no saved view or
        // fragment state, so each launch starts fresh.
        super.onCreate(null);
        setContentView(R.layout.start_activity);
        launchPending = true;
        homeLoaded = false;
        popularLoaded = false;
        // Static methods such as redirect and applyStatusBarTint reach the screen through
        // currentActivity, so it must be set before they run.
        currentActivity = this;
        appContext = this;
        activity = this;
        // Both tasks use execute(), so they share AsyncTask's serial executor and the tips file is
        // fetched only after the config read ends. The hand-off list (loadCachedNews) joins them, so
        // redirect() reads appPackage only after the config read ends.
        new ConfigLoadTask().execute();
        new TipsLoadTask().execute();
        loadVideoFeed();
        copyrightView = findViewById(R.id.txtcpr);
        hotsView = findViewById(R.id.txthots);
        versionView = findViewById(R.id.textViewV);
        rootLayout = findViewById(R.id.rootstart);
        // stays false only when even the default color could not be stored
        boolean colorReady = true;
        try{
            // An empty stored color is replaced by the default and saved; a pref "color" of "1"
            // forces the default tint whatever the stored accent is.
            String color = AppUtils.getPref(this,"colorapp");
            if(!TextUtils.isEmpty(color)) {
                application.accentColor = color;
            }else {
                AppUtils.setPref(this, "colorapp", "#446261");
                application.accentColor = "#446261";
            }
            // Color.parseColor throws on a malformed stored color, which lands in the catch that
            // stores the default again.
            if(AppUtils.getPref(currentActivity, "color").equalsIgnoreCase("1")){
                ((ProgressBar) findViewById(R.id.progressbar_loading)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#446261"), android.graphics.PorterDuff.Mode.MULTIPLY);
                versionView.setTextColor(Color.parseColor("#446261"));
                copyrightView.setTextColor(Color.parseColor("#446261"));
            }else{
                ((ProgressBar) findViewById(R.id.progressbar_loading)).getIndeterminateDrawable().setColorFilter(Color.parseColor(application.accentColor), android.graphics.PorterDuff.Mode.MULTIPLY);
                versionView.setTextColor(Color.parseColor(application.accentColor));
                copyrightView.setTextColor(Color.parseColor(application.accentColor));
            }
        }catch (Exception e){
            try{
                AppUtils.setPref(this, "colorapp", "#446261");
                application.accentColor = "#446261";
            }catch (Exception ex){
                colorReady = false;
            }
        }
        // If tint or badge update throws, or the default color could not be saved, forceRestart
        // ends the process 3 s later unless redirect has cleared launchPending by then.
        if (colorReady) {
            try {
                applyStatusBarTint();
                application.updateBadgeCount(appContext, 0);
            }catch(Exception ex){
                forceRestart();
            }
        } else {
            forceRestart();
        }
        try{
            // Parsing and storing again normalizes the value, e.g. "007" becomes points 7 saved as
            // "7"; a non-numeric value throws and leaves points unchanged.
            if(!TextUtils.isEmpty(AppUtils.getPref(appContext,"diem"))){
                points = Integer.parseInt(AppUtils.getPref(appContext, "diem"));
                AppUtils.setPref(appContext,"diem",points+"");
            }else{
                AppUtils.setPref(appContext,"diem","10");
            }
        }catch(Exception e){

        }
        // Keys are compared case-insensitively and used as spelled; Bundle.getString yields null
        // for an extra that is not a String.
        if (getIntent().getExtras() != null) {
            for (String key: getIntent().getExtras().keySet())
            {
                String value = getIntent().getExtras().getString(key);
                if(key.equalsIgnoreCase("id"))
                    intentId = value;
                if(key.equalsIgnoreCase("titile"))
                    intentTitle = value;
                if(key.equalsIgnoreCase("html"))
                    intentHtml = value;
            }
        }
        // Swaps in the final footer text 2 s after launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                copyrightView.setText("Chia sẻ & góp ý để TIN NHANH ngày càng tốt hơn");
            }
        }, 2000);
        // When offline no article loader starts, so redirect is never called and the timer below
        // ends the process.
        if(AppUtils.isOnline(appContext)) {
            initStartup();
            loadRecentNews();
            loadPopularNews();
            loadCachedNews();
        }else
            Toast.makeText(appContext,"Vui lòng kiểm tra lại kết nối internet !",Toast.LENGTH_LONG).show();
        // After 35 s a still-pending launch goes to forceRestart, which waits 3 s more before
        // ending the process.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (launchPending){
                    forceRestart();
                }
            }
        }, 35000);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Stores the recent list for the home screen; on failure it loads a random category list
     * instead.
     */
    class MainListCallback implements com.garnorio.docbao.basemore.AsyncLoader.Callback {
        @Override
        public void onSuccess(Object items) {
            homeItems = (com.garnorio.docbao.model.Article[]) items;
            for (int i=0;i<homeItems.length;i++ ) {
                try {
                    // Non-greedy capture of the first double-quoted src: a body holding
                    // src="a.jpg" and then src="b.jpg" gives "a.jpg". A null body throws inside
                    // the try and leaves imageUrl unchanged.
                    final Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                    final Matcher matcher = pattern.matcher(homeItems[i].body);
                    if (matcher.find()) {
                        homeItems[i].imageUrl = matcher.group(1);
                    }else
                        homeItems[i].imageUrl = "";
                } catch (Exception e) {}
                if (i==0){
                    homeItems[i].label = "Vừa cập nhật";
                }
            }
            homeLoaded = true;
        }
        @Override
        public void onError() {
            loadCategoryNews();
        }
    }

    /**
     * The first call clears launchPending. A non-empty appPackage opens its store page and
     * finishes; otherwise HomeActivity starts and this screen stays open. Later calls check again
     * every 3 s, since a call made while launchPending is false schedules one more check. A
     * non-empty appPackage then opens the store; an empty one calls redirect again, which
     * schedules the next check.
     */
    public static void redirect() {
        if(launchPending) {
            launchPending = false;
            if(!appPackage.equalsIgnoreCase("") && appPackage != null) {
                try {
                    // The market scheme needs a store app; when none handles it, the web page for
                    // the same package opens instead.
                    currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackage)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackage)));
                }
                currentActivity.finish();
            }else {
                currentActivity.startActivity(new Intent(currentActivity, HomeActivity.class));
            }
        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!appPackage.equalsIgnoreCase("") && appPackage != null) {
                        try {
                            currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackage)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackage)));
                        }
                        currentActivity.finish();
                   }else {
                        redirect();
                   }
                }
            }, 3000);
        }
    }

    /**
     * Success is the only path that calls redirect; onError does nothing, so launchPending stays
     * set and the 35 s timeout applies.
     */
    class RedirectListCallback implements com.garnorio.docbao.basemore.AsyncLoader.Callback {
        @Override
        public void onSuccess(Object items) {
            redirectItems = (com.garnorio.docbao.model.Article[]) items;
            redirect();
        }
        @Override
        public void onError() {
        }
    }   class PopularListCallback implements com.garnorio.docbao.basemore.AsyncLoader.Callback {
        @Override
        public void onSuccess(Object items) {
            // Only stores the list and raises popularLoaded; errors leave popularItems null.
            popularItems = (com.garnorio.docbao.model.Article[]) items;
            popularLoaded = true;
        }
        @Override
        public void onError() {
        }
    }   class CategoryPageCallback implements com.garnorio.docbao.basemore.AsyncLoader.Callback {
        @Override
        public void onSuccess(Object items) {
            // Same first-src image extraction as MainListCallback, without the label on the first
            // item.
            categoryPageItems = (com.garnorio.docbao.model.Article[]) items;
            for (int i=0;i<categoryPageItems.length;i++ ) {
                try {
                    final Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                    final Matcher matcher = pattern.matcher(categoryPageItems[i].body);
                    if (matcher.find()) {
                        categoryPageItems[i].imageUrl = matcher.group(1);
                    }else
                        categoryPageItems[i].imageUrl = "";
                } catch (Exception e) {}
            }
        }
        @Override
        public void onError() {
        }
    }
    /**
     * Display sizes are measured before the shared article cache is created; each step catches its
     * own exceptions.
     */
    private void initStartup() {
        try {
            measureDisplay();
            initImageLoader();
        } catch (Exception e) {}
    }
    private void initImageLoader() {
        try {
            // Installs a process-wide ArticleCache backed by directories from CacheDirProvider.
            com.garnorio.docbao.cache.ArticleCache.setInstance(new com.garnorio.docbao.cache.ArticleCache(
                    new com.garnorio.docbao.cache.CacheDirProvider(currentActivity)));
        } catch (Exception e) {}
    }
    private void measureDisplay() {
        try {
            final WindowManager wm =(WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            DisplayMetricsHolder.widthPx = metrics.widthPixels;
            DisplayMetricsHolder.heightPx = metrics.heightPixels;
            // For a 1080 px wide screen at density 3.0: widthDp is 360, coverWidth is
            // floor(1080/4.2) = 257 and coverHeight is floor(1080/4.8) = 225.
            DisplayMetricsHolder.widthDp = Math.round( DisplayMetricsHolder.widthPx / metrics.density);
            DisplayMetricsHolder.coverWidth = (int) Math.floor(DisplayMetricsHolder.widthPx / 4.2);
            DisplayMetricsHolder.coverHeight = (int) Math.floor(DisplayMetricsHolder.widthPx / 4.8);

        } catch (Exception e) {}
    }

    public void loadRecentNews() {
        try {
            // Both branches build the same loader on recentUrl; the randomInt result only decides
            // whether the URL is logged first.
            if(AppUtils.randomInt(2,1)==1){
                recentFetcher = new com.garnorio.docbao.loader.ArticleListLoader("StartActivity", recentUrl, new MainListCallback());
            }else{
                AppUtils.log(recentUrl);
                recentFetcher = new com.garnorio.docbao.loader.ArticleListLoader("StartActivity", recentUrl, new MainListCallback());
            }
            recentFetcher.load();
        } catch (Exception e) {}
    }
    public void loadPopularNews() {
        try {
            AppUtils.log(popularUrl);
            popularFetcher = new com.garnorio.docbao.loader.ArticleListLoader("StartActivity", popularUrl, new PopularListCallback());
            popularFetcher.load();
        } catch (Exception e) {}
    }
    public void loadCategoryNews() {
        try {
            categoryNames = appContext.getResources().getStringArray(R.array.catdiaphuong);
            int index=0;
            // Picks a random entry from the string array; the result then selects the category
            // name placed into the URL.
            index = AppUtils.randomInt(categoryNames.length-14, 1);
            categoryUrl = com.balysv.materialmenu.MaterialMenuDrawable.categoryBaseUrl + categoryNames[index] + "/page/";
            categoryFetcher = new com.garnorio.docbao.loader.ArticleListLoader("StartActivity",categoryUrl+"1", new CategoryPageCallback());
            AppUtils.log(categoryUrl);
            categoryFetcher.load();
        } catch (Exception e) {}
    }
    /**
     * Second loader on recentUrl, started with execute() rather than load(); its callback drives
     * redirect. It reassigns popularFetcher, so that field then refers to this loader, not the one
     * loadPopularNews started.
     */
    public void loadCachedNews() {
        try {
            popularFetcher = new com.garnorio.docbao.loader.ArticleListLoader("StartActivity",recentUrl, new RedirectListCallback());
            popularFetcher.execute();
        } catch (Exception e) {
           AppUtils.log(e.toString()+"loi");
        }
    }

    /**
     * Ends the process 3 s later, but only if launchPending is still true then, so a redirect in
     * that window cancels it.
     */
    public static void forceRestart() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (launchPending){
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                }
            }, 3000);

        }catch (Exception e){AppUtils.log("restart eror");}
    }
    /**
     * Only on KitKat and later: marks the status bar translucent and lays a colored view of the
     * status bar's height over it in the decor view.
     */
    public static void applyStatusBarTint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Window window = currentActivity.getWindow();
                // Translucent status bar
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Tweak the hell out of the status bar
                int statusBarHeight = AppUtils.getStatusBarHeight(currentActivity.getApplicationContext());
                View statusBarTintView = new View(currentActivity);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                statusBarTintView.setLayoutParams(lp);
                // The params start as WRAP_CONTENT, so the fixed height is set afterwards on the
                // attached params.
                statusBarTintView.getLayoutParams().height = statusBarHeight;
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                decorView.addView(statusBarTintView);
                if(AppUtils.getPref(currentActivity,"color").equalsIgnoreCase("1")){
                    statusBarTintView.setBackgroundColor(Color.parseColor("#446261"));
                }else{
                    try{
                        // A malformed accent string throws here and falls back to the default
                        // color.
                        statusBarTintView.setBackgroundColor(Color.parseColor(application.accentColor));
                    }catch (Exception e){
                        statusBarTintView.setBackgroundColor(Color.parseColor("#446261"));
                    }

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns each feed item into an Article at the same index of a new videoItems array. The image
     * is the first double-quoted src in the description. A feed error only sets videoFailed,
     * leaving videoItems as it was.
     */
    public static void loadVideoFeed(){
        try{
            RssFeedTask simpleRss2ParserTask = new RssFeedTask("https://video.vnexpress.net/rss/video.rss",
                    new RssFeedListener() {
                        @Override
                        public void onFeedParsed(List<RssItem> items) {
                            String image="";
                            videoItems =new com.garnorio.docbao.model.Article[items.size()];
                            // Walks backwards but writes to index i, so the array keeps feed
                            // order.
                            for (int i=items.size()-1;i>=0;i-- ) {
                                image = "";
                                final Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                                final Matcher matcher = pattern.matcher(items.get(i).getDescription());
                                if (matcher.find()) {
                                    image =  matcher.group(1);
                                }
                                com.garnorio.docbao.model.Article itm = new com.garnorio.docbao.model.Article();
                                itm.title = items.get(i).getTitle();
                                itm.date = items.get(i).getPubDate();
                                itm.imageUrl = image;
                                itm.thumbnail = image;
                                itm.url = items.get(i).getLink().toString();
                                videoItems[i]=itm;
                            }
                        }

                        @Override
                        public void onFeedError(Exception ex) {
                            videoFailed = true;
                            AppUtils.log("----------------------" + ex.getMessage());
                        }
                    }
            );
            simpleRss2ParserTask.start();
        }catch (Exception e){

        }
    }

    public static class TipsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL("https://portal.example/ball/vtipn.txt");
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                int lineIndex = 0;
                String line;
                try {
                    // Fixed 30 slots: lines past the 30th are counted but skipped, and slots
                    // beyond the last line stay null.
                    tipItems=new com.garnorio.docbao.model.Article[30];
                    while ((line = in.readLine()) != null) {
                        if (lineIndex < 30) {
                            // A line with fewer than four fields throws here, which ends the read
                            // in the inner catch; items already stored stay.
                            String img=line.split("@@@")[0];
                            String title=line.split("@@@")[1];
                            String label=line.split("@@@")[2];
                            String link=line.split("@@@")[3];
                            com.garnorio.docbao.model.Article itm = new com.garnorio.docbao.model.Article();
                            itm.title = title;
                            itm.date = label;
                            itm.imageUrl = img ;
                            itm.thumbnail = img ;
                            itm.url = link;
                            tipItems[lineIndex]=itm;
                        }
                        lineIndex++;
                    }
                    in.close();
                } catch (Exception e) {
                    in.close();
                }

            } catch (MalformedURLException e) {
                AppUtils.log(e.toString());
            }catch (IOException e) {
                AppUtils.log(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
    public static class ConfigLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL("https://portal.example/appvn.txt");
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                int lineIndex = 0;
                String line;
                try {
                   while ((line = in.readLine()) != null) {
                        if (lineIndex == 0) {
                            appPackage = line;
                        }
                       if (lineIndex == 1) {
                           headerArticleLine = line;
                       }
                       if (lineIndex == 2) {
                           adMobAppId = line;
                       }  if (lineIndex == 3) {
                           bannerAdUnitId = line;
                       }  if (lineIndex == 4) {
                           nativeAdUnitId = line;
                       }  if (lineIndex == 5) {
                           fallbackImageUrl = line;
                       }  if (lineIndex == 6) {
                           fallbackAppPackage = line;
                       }  if (lineIndex == 7) {
                           topBannerImageUrl = line;
                       }  if (lineIndex == 8) {
                           topBannerLink = line;
                       }  if (lineIndex == 9) {
                           middleBannerImageUrl = line;
                       }  if (lineIndex == 10) {
                           middleBannerLink = line;
                       }  if (lineIndex == 11) {
                           bottomBannerImageUrl = line;
                       }  if (lineIndex == 12) {
                           bottomBannerLink = line;
                       }  if (lineIndex == 13) {
                           rewardLinkText = line;
                       }  if (lineIndex == 14) {
                           videoSource = line;
                       }  if (lineIndex == 15) {
                           extraCategoryImageUrl = line;
                       }  if (lineIndex == 16) {
                           extraCategoryLink = line;
                       }  if (lineIndex == 17) {
                           extraCategoryTitle = line;
                       } if (lineIndex == 18) {
                           youtubeApiKeys = line;
                       } if (lineIndex == 19) {
                           videoUrlScript = line;
                       }
                        lineIndex++;
                    }
                    in.close();
                } catch (Exception e) {
                    in.close();
                }

            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


}
