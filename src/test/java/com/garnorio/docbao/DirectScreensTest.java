/*
 * Opens, under Robolectric, screens that the app's own navigation does not reach, and drives them
 * the way a caller would. Fragments are added to HomeActivity's content frame by open, and
 * activities are built and started directly. Each test first replaces the files that
 * NewsServerRule serves, then builds the activity through AppDriver, clicks views and calls
 * driver.settle before asserting on view text, WebView loads, started intents, toasts, logs and
 * preferences. The views and text helpers flatten a view tree into newline-joined TextView text,
 * so most checks are substring matches. Several checks read or set static fields on app classes,
 * and those fields persist across tests.
 */
package com.garnorio.docbao;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorio.docbao.adapter.MixedVideoListAdapter;
import com.garnorio.docbao.arcvideo.ArcVideoFragment2;
import com.garnorio.docbao.arcvideo.ArcViewFragment;
import com.garnorio.docbao.arcvideo.ArticleFragment2;
import com.garnorio.docbao.arcvideo.VideoListFragment;
import com.garnorio.docbao.arcvideo.YouTubeFragment;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Screens no app code opens, opened as callers would: on HomeActivity's content frame, or started. */
@RunWith(RobolectricTestRunner.class)
public class DirectScreensTest {

    /**
     * A JUnit rule, so its setup and teardown wrap every test; the canned feeds it holds are what
     * the screens download.
     */
    @Rule
    public final NewsServerRule server = new NewsServerRule();
    /**
     * One AppDriver per test, since JUnit creates a fresh instance of this class for each test
     * method.
     */
    private final AppDriver driver = new AppDriver();

    /** "Tin n" (id 500+n, n = 1..20), one category, fewer views and later as n grows. */
    private void articles() throws Exception {
        // Article n gets id 500 + n, views 1000 - n and minute n, so n = 5 gives id 505, 995 views
        // and 10:05. Views fall as n grows, which is why popularItems[4] is expected to be Tin 5.
        StringBuilder json = new StringBuilder("[");
        for (int n = 1; n <= 20; n++) {
            // %02d keeps the minute two digits wide, so n = 3 becomes 10:03 rather than 10:3.
            json.append(n > 1 ? "," : "").append(String.format("{\"id\":\"%d\",\"cat\":\"7\",\"views\":\"%d\",\"date\":\"2024-05-01 10:%02d\","
                    + "\"title\":\"Tin %d\",\"body\":\"<p>Nội dung %d</p>\"}", 500 + n, 1000 - n, n, n, n));
        }
        server.replace("articles.json", json + "]");
    }

    /**
     * The tag matches the one the app gives its article screens, so top finds both the screens
     * opened here and those a click opens. The back-stack entry lets popBackStackImmediate undo
     * the add, and settle lets the commit and view creation run before getView is read.
     */
    private <T extends Fragment> T open(HomeActivity home, T fragment) throws Exception {
        home.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "viewArcFragment").addToBackStack(null).commit();
        driver.settle();
        return fragment;
    }

    /**
     * findFragmentByTag returns the most recently added fragment with that tag, so after a click
     * opens another article over arc this returns the new one.
     */
    private static Fragment top(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("viewArcFragment");
    }

    private void click(View view) throws Exception {
        view.performClick();
        driver.settle();
    }

    /**
     * Walks depth first, parent before children, appending into out and returning that same list;
     * the instanceof test in the loop condition stops at leaf views.
     */
    private static List<View> views(View view, List<View> out) {
        out.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Button extends TextView, so button labels are included. Each text is followed by a newline,
     * which lets tests match a whole title: "Tin 2\n" does not match inside "Tin 20\n".
     */
    private static String text(View view) {
        String out = "";
        for (View v : views(view, new ArrayList<View>())) {
            out += v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        }
        return out;
    }

    /** Accepts the latest dialog; returns its text. */
    private String accept() throws Exception {
        // The decor view is kept so its text can still be read after a button click closes the
        // dialog; every Button is clicked, in tree order.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (View v : views(dialog, new ArrayList<View>())) {
            if (v instanceof Button) {
                click(v);
            }
        }
        return text(dialog);
    }

    @Test
    public void arcViewShowsPageRelatedAndLatestItemsSharesAndSavesOnce() throws Exception {
        articles();
        HomeActivity home = driver.home();
        // post_id 505 is article 5 of the feed, the same one popularItems[4] holds.
        String url = "https://news.example/wp-mobile.php?action=single&post_id=505";
        ArcViewFragment arc = new ArcViewFragment();
        arc.setUrl(url);
        arc.setArticle(StartActivity.popularItems[4]); // "Tin 5"
        View view = open(home, arc).getView();
        assertEquals(url, shadowOf((WebView) view.findViewById(R.id.webViewArticle)).getLastLoadedUrl());
        assertTrue(text(view.findViewById(R.id.viewArcParent)).contains("Tin đề xuất"));
        // 4 related items (limit=4), the ad slot, latest items 2..7 (the first is never shown)
        ViewGroup relay = view.findViewById(R.id.viewrelay);
        // Eleven children: related rows 0 to 3, the shared ad layout at 4, then latest rows 5 to
        // 10 holding Tin 2 to Tin 7.
        assertEquals(11, relay.getChildCount());
        assertSame(ArcViewFragment.adsLayout, relay.getChildAt(4));
        for (int k = 0; k < 6; k++) {
            // Row 5 + k holds Tin k + 2, so k = 0 checks Tin 2 and k = 5 checks Tin 7.
            assertTrue(text(relay.getChildAt(5 + k)).contains("Tin " + (k + 2) + "\n"));
        }
        click(relay.getChildAt(0));
        // A related row opens a new ArcViewFragment on top of arc, and the new fragment's article
        // title is the one the row shows.
        assertTrue(top(home) != arc && text(relay.getChildAt(0)).contains(((ArcViewFragment) top(home)).getArticle().title + "\n"));
        home.getSupportFragmentManager().popBackStackImmediate(); // Back: the related article goes
        view.findViewById(R.id.scrollViewViewArc).scrollTo(0, 50); // scrolling down this article
        assertEquals(View.GONE, view.findViewById(R.id.footerl).getVisibility());
        // Latest rows open ArticleFragment2, not ArcViewFragment; row 5 is Tin 2.
        click(relay.getChildAt(5));
        assertEquals("Tin 2", ((ArticleFragment2) top(home)).getArticle().title);

        click(view.findViewById(R.id.ctmoibabe));
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT); // in a chooser
        // The shared text ends with the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.garnorio.docbao"));

        // Saving twice keeps a single savedArc entry with id 505; the toast read is the one from
        // the second call.
        arc.saveArticle();
        arc.saveArticle();
        JSONArray saved = new JSONArray(AppUtils.getPref(home, "savedArc"));
        assertEquals(1, saved.length());
        assertEquals("505", saved.getJSONObject(0).getString("id"));
        assertEquals("Tin đã được lưu !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoListKeepsItsTabAndLoadsNextPagesIntoRowsThatOpenThePlayer() throws Exception {
        // Three results of one query, published on the 3rd, 2nd and 1st of May; only the latter
        // two are expected as rows.
        String json = "[";
        for (String[] v : new String[][]{{"Sang", "sáng", "03"}, {"Trua", "trưa", "02"}, {"Toi", "tối", "01"}}) {
            json += (json.length() > 1 ? "," : "") + "{\"q\":\"ban tin 24h\",\"videoId\":\"vid" + v[0] + "\",\"title\":\"Bản tin " + v[1]
                    + "\",\"channelTitle\":\"Kênh Tin\",\"publishedAt\":\"2024-05-" + v[2] + "T01:00:00Z\",\"thumb\":\"http://a.vn/" + v[0] + ".jpg\"}";
        }
        server.replace("youtube.json", json + "]");
        HomeActivity home = driver.home();
        VideoListFragment list = open(home, new VideoListFragment());
        // Without a saved tab the fragment starts on tab 2, with the static category 3.
        assertEquals(2, list.tab); // no "tab" saved yet
        assertEquals(3, VideoListFragment.category);
        FrameLayout[] frames = {list.fmchonloc, list.fmbongda, list.fmtonghop, list.fmphapluat, list.fm24h};
        // categories[i] is the category expected after clicking frames[i]: fmchonloc gives 2,
        // fmbongda 1, fmtonghop 3, fmphapluat 4 and fm24h 5.
        int[] categories = {2, 1, 3, 4, 5};
        // The order ends on tab 3, so the next fragment is expected to restore tab 3 and category
        // 4 from the saved pref.
        for (int tab : new int[]{4, 0, 1, 2, 3}) {
            click(frames[tab]);
            // The tab index is stored as a string pref under the key tab.
            assertEquals(String.valueOf(tab), AppUtils.getPref(home, "tab"));
            assertEquals(categories[tab], VideoListFragment.category);
        }
        list = open(home, new VideoListFragment());
        assertEquals(3, list.tab);
        assertEquals(4, VideoListFragment.category);
        // The restored tab's frame is drawn with a white background.
        assertEquals(Color.WHITE, ((ColorDrawable) list.fmphapluat.getBackground()).getColor());

        // the first page's URL is hidden (no answer here); next pages come from the search stand-in
        ListView rows = list.getView().findViewById(R.id.listArticles);
        list.loadNextPage("1");
        assertEquals(0, rows.getAdapter().getCount()); // asked in the background: the screen goes on
        driver.settle();
        // Three results make two rows: vidSang, the first, is left out, so row 0 is vidTrua and
        // row 1 is vidToi.
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // A row reads the title, then the channel and the date part of publishedAt:
        // 2024-05-02T01:00:00Z shows as 2024-05-02.
        assertEquals("Bản tin trưa\nKênh Tin - 2024-05-02\n", text(row));

        // videoSource is static and read on the row click, so setting it first picks the player.
        // YOU opens YouTubeFragment, whose second child WebView is given HTML embedding vidTrua.
        StartActivity.videoSource = "YOU";
        click(row.findViewById(R.id.parentLeft));
        YouTubeFragment player = (YouTubeFragment) top(home);
        assertTrue(text(player.getView()).startsWith("Bản tin trưa\n"));
        assertTrue(shadowOf((WebView) ((ViewGroup) player.getView()).getChildAt(1)).getLastLoadDataWithBaseURL().data.contains("https://www.youtube.com/embed/vidTrua?"));

        // With vtv the row opens ArcVideoFragment2, whose static webViewAn loads the bare videoId
        // as its URL.
        StartActivity.videoSource = "vtv";
        click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.parentLeft));
        assertTrue(top(home) instanceof ArcVideoFragment2);
        assertEquals("vidToi", shadowOf(ArcVideoFragment2.webViewAn).getLastLoadedUrl());
    }

    @Test
    public void videoListPagesOnAfterASwitchToACategoryWithFewerRows() throws Exception {
        String json = "[";
        // Videos 0 to 99 answer ban tin 24h and 100 to 209 answer thoi su vtv. %2$d reuses n in
        // the title and thumb, and hours n / 60 with minutes n % 60 give each video a distinct
        // time; n = 130 gives 02:10.
        for (int n = 0; n < 210; n++) { // 100 videos of "ban tin 24h", 110 of "thoi su vtv", 50 a page
            json += (n > 0 ? "," : "") + String.format("{\"q\":\"%s\",\"videoId\":\"v%d\",\"title\":\"Video %2$d\",\"channelTitle\":\"Kênh\","
                    + "\"publishedAt\":\"2024-05-01T%02d:%02d:00Z\",\"thumb\":\"http://a.vn/%2$d.jpg\"}", n < 100 ? "ban tin 24h" : "thoi su vtv", n, n / 60, n % 60);
        }
        server.replace("youtube.json", json + "]");
        VideoListFragment list = open(driver.home(), new VideoListFragment());
        ListView rows = list.getView().findViewById(R.id.listArticles);
        for (FrameLayout tab : new FrameLayout[]{list.fmphapluat, list.fm24h}) {
            click(tab);
            list.loadNextPage("0"); // the first page (its own URL gets no answer here)
            driver.settle();
            rows.setSelection(49); // near the end: the next page
            driver.settle();
            // 100 rows, two pages of 50, are expected after each tab's first page and one scroll.
            assertEquals(100, rows.getCount());
        }
        rows.setSelection(99);
        driver.settle();
        // Row 99 asks for a third page; only the 110-video query can give 110 rows here, 50 + 50 +
        // 10.
        assertEquals(110, rows.getCount());
    }

    @Test
    public void articleListDownloadsFourteenTipLinesThenBuildsItsAdapter() throws Exception {
        // Sixteen tip lines, each of four fields joined by @@@, with n in the title, the page name
        // and the last field.
        StringBuilder tips = new StringBuilder();
        for (int n = 1; n <= 16; n++) {
            tips.append("Mẹo " + n + "@@@Tóm tắt@@@http://a.vn/" + n + ".html@@@" + n + "\n");
        }
        server.replace("ball/vtip.txt", tips.toString());
        HomeActivity home = driver.home();
        // tipLines is static; fresh empty slots keep lines left by earlier tests from passing the
        // checks below.
        ArticleListFragment.tipLines = new String[20];
        ArticleListFragment list = open(home, new ArticleListFragment());
        // Of the sixteen lines served, slots 0 to 13 are expected to hold the first fourteen, and
        // slot 14 is expected to stay null.
        assertTrue(ArticleListFragment.tipLines[13].startsWith("Mẹo 14@@@"));
        assertNull(ArticleListFragment.tipLines[14]);
        // listAdapter is private, so reflection reads it to check its type and that the ListView
        // shows that same adapter.
        Field adapter = ArticleListFragment.class.getDeclaredField("listAdapter");
        adapter.setAccessible(true);
        assertTrue(adapter.get(list) instanceof MixedVideoListAdapter);
        assertSame(adapter.get(list), ((ListView) list.getView().findViewById(R.id.listArticles)).getAdapter());
    }

    @Test
    public void articleListLeftBeforeItsDownloadEndsDoesNotCrash() throws Exception {
        HomeActivity home = driver.home();
        // Background exceptions are recorded here instead of going to the default handler; the old
        // handler is put back before the assertion.
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        CountDownLatch network = new CountDownLatch(1); // a slow network: the tips download waits for it
        // SERIAL_EXECUTOR runs one task at a time, so this waiting task holds back any AsyncTask
        // queued after it, the fragment's download among them, until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                network.await();
            } catch (InterruptedException e) {
            }
        });
        try {
            home.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new ArticleListFragment()).addToBackStack(null).commit();
            // Idling only the main looper creates the fragment while its download is still held
            // back.
            shadowOf(getMainLooper()).idle();
            // The fragment is removed before its download can finish.
            home.getSupportFragmentManager().popBackStackImmediate();
        } finally {
            // Counted down in finally so the executor thread is released even if the transaction
            // throws; otherwise every later AsyncTask would stay queued behind it.
            network.countDown();
        }
        driver.settle();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // An empty list prints as [], so any recorded exception shows up in the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void categoryPageShowsTheCategoryLayout() throws Exception {
        HomeActivity home = driver.home();
        Fragment page = open(home, new CategoryPageFragment());
        // The page's root view is a FrameLayout attached directly to the content frame, with
        // nothing between them.
        assertTrue(page.getView() instanceof FrameLayout && page.getView().getParent() == home.findViewById(R.id.content_frame));
        // The fragment keeps the host activity and its AssetManager in static fields.
        assertSame(home, CategoryPageFragment.hostActivity);
        assertSame(home.getAssets(), CategoryPageFragment.appAssets);
    }

    @Test
    public void testActivityLogsEachVideoOfThe24hFeed() throws Exception {
        // The three %s slots are the title, the start of pubDate and the quoted img src.
        String item = "<item><title>Clip %s</title><pubDate>%s May 2024</pubDate><description><![CDATA[<img src=%s />]]></description></item>";
        // Item one quotes its img src with single quotes, and item two with double quotes.
        server.replace("upload/rss/video.rss", "<rss version=\"2.0\"><channel>" + String.format(item, "một", "Mon, 20", "'http://a.vn/1.jpg'")
                + String.format(item, "hai", "Sun, 19", "\"http://a.vn/2.jpg\"") + "</channel></rss>");
        // Clearing first leaves only this activity's log lines to read.
        ShadowLog.clear();
        Robolectric.buildActivity(TestActivity.class).setup();
        driver.settle();
        String log = "";
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("docbao")) {
            // The message prefix is stripped so each line holds just the parsed value.
            log += line.msg.replace("SimpleRss2ParserDemo : ", "") + "\n";
        }
        // the double-quoted image of the second item is not logged
        assertTrue(log.contains("Clip một\nMon, 20 May 2024\nhttp://a.vn/1.jpg\nClip hai\nSun, 19 May 2024\n2---size\n"));
    }

    @Test
    public void articleChoiceOpensThePostOrTheVideoPage() throws Exception {
        articles();
        HomeActivity home = driver.home();
        // An empty last argument is expected to open the post with that id as ArticleFragment2.
        // The value accept returns shows that the dialog displays the given message.
        HomeActivity.showArticleChoice("Tin 5", "505", "Mời đọc", "");
        assertTrue(accept().startsWith("Mời đọc\n"));
        // Nội dung 5 is the body of article 505 in the served feed.
        assertTrue(top(home) instanceof ArticleFragment2 && text(top(home).getView()).contains("Nội dung 5"));

        // A non-empty last argument opens ArcVideoFragment2, which loads that URL as given.
        HomeActivity.showArticleChoice("Clip", "1111", "Video mới", "https://news.example/video/07.html");
        accept();
        assertTrue(top(home) instanceof ArcVideoFragment2);
        assertEquals("https://news.example/video/07.html", shadowOf(ArcVideoFragment2.webViewAn).getLastLoadedUrl());
    }

    @Test
    public void appIndexingTakesTheArticleInfoOnStartAndEndsOnStop() throws Exception {
        // articleInfo is static and read when HomeActivity starts; finally clears it so later
        // tests start without it.
        HomeActivity.articleInfo = new Recipe("42");
        HomeActivity.articleInfo.setTitle("Phở bò");
        try {
            // Started from the intent driver.splash gives for a launcher intent, and run through
            // create, start and resume by setup.
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, driver.splash(AppDriver.launcherIntent())).setup();
            assertEquals("Phở bò", FirebaseAppIndex.getInstance().getLastUpdate()[0].getName());
            // The user action's URL is Recipe.BASE_URL followed by the id 42.
            assertEquals(Recipe.BASE_URL + "42", FirebaseUserActions.getInstance().getCurrentAction().getUrl());
            // Stopping the activity ends the action, leaving no current one.
            home.pause().stop();
            assertNull(FirebaseUserActions.getInstance().getCurrentAction());
        } finally {
            HomeActivity.articleInfo = null;
        }
    }
}
