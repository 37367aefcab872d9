/*
 * Runs the splash screen, StartActivity, under Robolectric against the local news server and
 * checks what it leaves behind: preferences, StartActivity's static fields (reached through a
 * static import), its tint and the next activity it starts. Most tests change one served file with
 * server.replace, run the splash through AppDriver and read the static results. reset clears those
 * statics before and after every test, so no test sees another test's data. launchWithSlowConfig
 * holds AsyncTask's serial executor so that the config is read after the other loads, and pushed
 * follows the hand-off intent into HomeActivity to find the page it opens.
 */
package com.garnorio.docbao;

import static android.os.Looper.getMainLooper;
import static com.garnorio.docbao.StartActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.garnorio.docbao.arcvideo.ArcVideoFragment2;
import com.garnorio.docbao.arcvideo.ArticleFragment2;
import com.garnorio.docbao.model.Article;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The splash (push open) and the app start, from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public final NewsServerRule server = new NewsServerRule();
    private final AppDriver driver = new AppDriver();
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String IMG = "https://img.news.example/";
    /** The push post: only its own page shows its body. */
    private static final String POST = "{'id':'99','cat':'2','views':'0','date':'2020','title':'T','imageUrl':'" + IMG + "99.jpg','body':'<p>Noi dung rieng</p>'}";

    @Before
    @After
    public void reset() {
        // The chained assignment sets all four fields to the empty string.
        appPackage = intentId = intentTitle = intentHtml = "";
        homeItems = popularItems = categoryPageItems = videoItems = tipItems = null;
        videoFailed = launchPending = false;
    }

    /** extra, then 1 (newest, least viewed) to 20, five in each local category the splash may pick. */
    private String articles(String extra) {
        String json = "[" + extra;
        for (int i = 1; i <= 20; i++) {
            // Since i % 4 cycles 1, 2, 3, 0, the place index 1 + i % 4 covers 1..4 five times. The
            // day 30 - i makes article 1 the newest, views = i makes it the least viewed, and
            // articles 1 and 2 have no imageUrl; only article 1 has an image in its body.
            json += String.format(",{'id':'%d','cat':'1','place':'%s','views':'%d','title':'Tin %d','date':'2024-05-%02d',%s'body':'%s<p>Bai</p>'}",
                    i, app.getResources().getStringArray(R.array.catdiaphuong)[1 + i % 4], i, i, 30 - i,
                    i > 2 ? "'imageUrl':'" + IMG + i + ".jpg'," : "", i == 1 ? "<img src=\\\"" + IMG + "b.jpg\\\" alt=x>" : "");
        }
        // The quotes are swapped after formatting, so the escaped \" inside article 1's body stays
        // a JSON escape.
        return (json + "]").replace('\'', '"');
    }

    /** The first src="..." of the body of article id. */
    private static String image(String id) {
        // This gives the expected imageUrl: article 1 takes the image from its body, article 2 has
        // none anywhere, and the others keep their own.
        return id.equals("1") ? IMG + "b.jpg" : id.equals("2") ? "" : IMG + id + ".jpg";
    }

    private StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class, AppDriver.launcherIntent()).setup().get();
    }

    private static void assertTint(StartActivity start, String color) {
        int c = Color.parseColor(color);
        // getCurrent reaches the drawable that is actually shown, because the tint is checked on
        // that drawable.
        Object filter = ((ProgressBar) start.findViewById(R.id.progressbar_loading)).getIndeterminateDrawable().getCurrent().getColorFilter();
        assertEquals(new PorterDuffColorFilter(c, PorterDuff.Mode.MULTIPLY), filter);
        assertEquals(c, versionView.getCurrentTextColor());
        assertEquals(c, copyrightView.getCurrentTextColor());
        ViewGroup decor = (ViewGroup) start.getWindow().getDecorView();
        // The accent is checked as the background colour of the decor view's last child.
        assertEquals(c, ((ColorDrawable) decor.getChildAt(decor.getChildCount() - 1).getBackground()).getColor());
    }

    @Test
    public void appStartStoresAnUpperCaseQuaCodeOnceAndKeepsIt() {
        String qua = AppUtils.getPref(app, "qua");
        assertTrue(qua, qua.matches("[A-Z]{5}"));
        assertEquals(qua, application.quaCode);
        // A second application instance on the same context runs its onCreate as a restart would,
        // and the stored code must survive it.
        application next = new application();
        next.attachBaseContext(app);
        next.onCreate();
        assertEquals(qua, application.quaCode);
        assertEquals(qua, AppUtils.getPref(app, "qua"));
    }

    @Test
    public void launcherOpensTheSplashTintedWithTheStoredAccent() throws Exception {
        AppUtils.setPref(app, "colorapp", "#2E7D32");
        assertEquals(StartActivity.class.getName(), AppDriver.launcherIntent().getComponent().getClassName());
        StartActivity start = launch();
        assertNotNull(start.findViewById(R.id.rootstart));
        assertTint(start, "#2E7D32");
        driver.settle();
    }

    @Test
    public void noColourSavesTheDefaultNightPinsItPointsDefaultTo10() throws Exception {
        // With the accent set to #000000, the launch stores #446261 instead.
        application.accentColor = "#000000";
        StartActivity start = launch();
        assertEquals("#446261", AppUtils.getPref(app, "colorapp"));
        assertEquals("#446261", application.accentColor);
        assertEquals("10", AppUtils.getPref(app, "diem"));
        assertTint(start, "#446261");
        AppUtils.setPref(app, "colorapp", "#2E7D32");
        AppUtils.setPref(app, "color", "1");
        AppUtils.setPref(app, "diem", "25");
        // With color set to "1", the stored colorapp is not used and the tint stays #446261, while
        // diem is still read into points as 25.
        assertTint(launch(), "#446261");
        assertEquals(25, points);
        driver.settle();
    }

    @Test
    public void configLinesFillTheirSlotsInOrder() throws Exception {
        String config = "\nTen app";
        for (int i = 2; i <= 19; i++) {
            config += "\nv" + i;
        }
        server.replace("appvn.txt", config);
        driver.splash(AppDriver.launcherIntent());
        assertEquals("", appPackage);
        assertEquals("Ten app", headerArticleLine);
        String[] slots = {"adMobAppId", "bannerAdUnitId", "nativeAdUnitId", "fallbackImageUrl", "fallbackAppPackage",
                "topBannerImageUrl", "topBannerLink", "middleBannerImageUrl", "middleBannerLink", "bottomBannerImageUrl",
                "bottomBannerLink", "rewardLinkText", "videoSource", "extraCategoryImageUrl", "extraCategoryLink",
                "extraCategoryTitle", "youtubeApiKeys", "videoUrlScript"};
        for (int i = 2; i <= 19; i++) {
            assertEquals("v" + i, StartActivity.class.getField(slots[i - 2]).get(null));
        }
    }

    private static String fields(Article a) {
        return a.title + "|" + a.date + "|" + a.imageUrl + "|" + a.thumbnail + "|" + a.url;
    }

    @Test
    public void tipsFillAtMostThirtyItems() throws Exception {
        String tips = "";
        for (int i = 0; i < 31; i++) {
            // Each line holds image, title, label and link; the assertion below shows the label
            // landing in date and the image in both imageUrl and thumbnail. The 31st line, t30, is
            // dropped.
            tips += "t" + i + ".jpg@@@Tip " + i + "@@@Nhan@@@u" + i + "\n";
        }
        server.replace("ball/vtipn.txt", tips);
        driver.splash(AppDriver.launcherIntent());
        assertEquals(30, tipItems.length);
        assertEquals("Tip 29|Nhan|t29.jpg|t29.jpg|u29", fields(tipItems[29]));
    }

    @Test
    public void videoFeedFillsVideoItemsInFeedOrder() throws Exception {
        // The first item gives a title, link, pubDate and a first img in its description; the
        // second has only a title and link, so its date and images come out empty and not null.
        server.replace("rss/video.rss", "<rss><channel><title>V</title><item><title>Mot</title><link>https://v.example/1</link><pubDate>Mon</pubDate>"
                + "<description><![CDATA[<a><img src=\"i1.jpg\" ><img src=\"y\">]]></description></item>"
                + "<item><title>Hai</title><link>https://v.example/2</link><description>-</description></item></channel></rss>");
        driver.splash(AppDriver.launcherIntent());
        assertEquals(2, videoItems.length);
        assertEquals("Mot|Mon|i1.jpg|i1.jpg|https://v.example/1", fields(videoItems[0]));
        assertEquals("Hai||||https://v.example/2", fields(videoItems[1]));
        assertFalse(videoFailed);
    }

    @Test
    public void shortTipLineEndsTheReadFailedFeedSetsVideoFailed() throws Exception {
        // The second tip line has only two fields; the second pair, with null content, deletes the
        // video feed.
        server.replace("ball/vtipn.txt", "a.jpg@@@Mot@@@L@@@u1\nb.jpg@@@Hai\nc.jpg@@@Ba@@@L@@@u3\n", "rss/video.rss", null);
        driver.splash(AppDriver.launcherIntent());
        assertEquals("Mot", tipItems[0].title);
        assertNull(tipItems[1]);
        // The third line is complete, but reading stopped at the short line before it.
        assertNull(tipItems[2]);
        assertTrue(videoFailed);
    }

    @Test
    public void recentAndPopularListsFillHomeAndLatestItems() throws Exception {
        server.replace("articles.json", articles(POST));
        driver.splash(AppDriver.launcherIntent());
        // homeItems runs newest first, so by date Tin 1 comes first and Tin 20 last.
        assertEquals("Tin 1", homeItems[0].title);
        assertEquals("Tin 20", homeItems[19].title);
        assertEquals("Vừa cập nhật", homeItems[0].label);
        assertNull(homeItems[1].label);
        for (Article a : homeItems) {
            assertEquals(image(a.id), a.imageUrl);
        }
        // popularItems starts with the most viewed article, Tin 20 with views = 20.
        assertEquals("Tin 20", popularItems[0].title);
    }

    @Test
    public void failedRecentListFillsImageItemsFromACategoryPage() throws Exception {
        // a title that is no string fails the recent (and hand-off) list, not the category pages
        server.replace("articles.json", articles("{'id':'0','views':'0','date':'2030','title':{}}"));
        StartActivity start = launch();
        driver.settle();
        assertNull(homeItems);
        // The category page holds one place's five articles.
        assertEquals(5, categoryPageItems.length);
        for (Article a : categoryPageItems) {
            assertEquals(image(a.id), a.imageUrl);
        }
        // When the recent list fails, no hand-off activity is started.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /** A slow config: its read (AsyncTask's serial executor) waits until the other loads of the launch are in. */
    private StartActivity launchWithSlowConfig() throws Exception {
        CountDownLatch network = new CountDownLatch(1);
        // Android's serial executor runs its tasks one at a time on THREAD_POOL_EXECUTOR, so this
        // blocker holds one pool thread and keeps every serial task queued behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                network.await();
            } catch (InterruptedException e) {
            }
        });
        StartActivity start;
        try {
            start = launch();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // The loop steps until, for 10 steps in a row, the blocker is the only active pool
            // thread and the main looper is idle, with a cap of 400 steps.
            for (int i = 0, quiet = 0; quiet < 10 && i < 400; i++) {
                driver.step();
                quiet = pool.getActiveCount() == 1 && shadowOf(getMainLooper()).isIdle() ? quiet + 1 : 0;
            }
        } finally {
            // The latch is released in finally, so the executor is never left blocked for later
            // tests even when the launch throws.
            network.countDown();
        }
        // Once the latch is released, settling lets the queued config read, and whatever it
        // starts, run.
        driver.settle();
        return start;
    }

    @Test
    public void handOffOpensHomeOnceOrTheStorePage() throws Exception {
        StartActivity start = launch();
        driver.settle();
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // A second call finds nothing, so the hand-off started HomeActivity exactly once.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());

        // The first line, com.x, becomes appPackage.
        server.replace("appvn.txt", "com.x\n");
        // With checkActivities on, the shadow rejects starting an intent that no registered
        // activity resolves, so only the store links added below can start.
        shadowOf(app).checkActivities(true);
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.x");
        Uri market = Uri.parse("market://details?id=com.x");
        ResolveInfo store = new ResolveInfo();
        // At first only the web link resolves, so the splash opens it and finishes.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), store);
        start = launchWithSlowConfig();
        assertEquals(web, shadowOf(start).getNextStartedActivity().getData());
        assertTrue(start.isFinishing());

        // The web link stays registered; with the market link resolving as well, the splash opens
        // the market link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        start = launchWithSlowConfig();
        assertEquals(market, shadowOf(start).getNextStartedActivity().getData());
        assertTrue(start.isFinishing());
    }

    /** Launch with push extras, HomeActivity from the hand-off: the page in its content frame. */
    private Fragment pushed(String id, String title, String html) throws Exception {
        Intent push = AppDriver.launcherIntent().putExtra("id", id).putExtra("titile", title).putExtra("html", html);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, driver.splash(push)).setup().get();
        driver.settle();
        Fragment page = home.getSupportFragmentManager().findFragmentByTag("viewArcFragment");
        // The pushed page must be placed in the content frame.
        assertEquals(R.id.content_frame, page.getId());
        return page;
    }

    @Test
    public void pushOpensThePostOrTheVideoPage() throws Exception {
        server.replace("articles.json", articles(POST));
        // Empty html with id 99 opens the post, and its body text exists only in POST.
        Fragment post = pushed("99", "T", "");
        assertTrue(post instanceof ArticleFragment2);
        ArrayList<View> shown = new ArrayList<>();
        post.getView().findViewsWithText(shown, "Noi dung rieng", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());

        String page = "https://news.example/video/07.html";
        // An id absent from the data, with a page address as html, opens the video page loading
        // that address.
        assertTrue(pushed("1111", "Clip hay", page) instanceof ArcVideoFragment2);
        assertEquals(page, shadowOf(ArcVideoFragment2.webViewAn).getLastLoadedUrl());
        assertEquals("Clip hay", ArcVideoFragment2.articleText.getText().toString());
    }

    @Test
    public void offlineShowsTheToastAndLoadsNoList() throws Exception {
        // A null active network is what makes the launch count as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The time is read before the launch; the paused looper does not advance the clock by
        // itself, so the watchdog's time is exactly 35000 ms later.
        long launched = SystemClock.uptimeMillis();
        StartActivity start = launch();
        assertEquals("Vui lòng kiểm tra lại kết nối internet !", ShadowToast.getTextOfLatestToast());
        driver.settle();
        assertNull(homeItems);
        assertNull(popularItems);
        assertNull(shadowOf(start).getNextStartedActivity());
        // the watchdog is only seen scheduled at 35 s: running it ends the JVM
        assertEquals(launched + 35000, shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis());
    }
}
