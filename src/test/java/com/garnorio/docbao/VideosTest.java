/*
 * Drives the Videos tab and the video pages it opens, each test starting from videoTab. videoTab
 * rewrites the config line that picks the video source, swaps in extra data files on the
 * NewsServerRule, clears the statics of StartActivity, ArticleListFragment2 and EmptyFragment, and
 * builds a new HomeActivity through AppDriver, returning pager index 3. An empty source gives an
 * EmptyFragment list fed from the videos feed; "vn" gives an ArticleListFragment2 with clip, mixed
 * and football tabs whose list is the static articleListView. Time moves only through idle, which
 * advances the main looper clock, and driver.settle; what a click opened is read from the fragment
 * tagged "viewArcFragment" or from the next started VIEW intent.
 */
package com.garnorio.docbao;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garnorio.docbao.arcvideo.ArcVideoFragment;
import com.garnorio.docbao.arcvideo.ArcVideoFragment2;
import com.garnorio.docbao.arcvideo.ArticleFragment2;
import com.garnorio.docbao.arcvideo.EmptyFragment;
import com.garnorio.docbao.basemore.AsyncLoader;
import com.garnorio.docbao.model.ArticleGroup;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Videos tab (home pager page 4, after the splash hand-off) and the two video pages. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * A new rule per test; its served files are changed through replace, and AsyncLoader.fetch
     * reads them as they stand.
     */
    @Rule
    public final NewsServerRule server = new NewsServerRule();

    private final AppDriver driver = new AppDriver();
    /**
     * Set by videoTab and replaced when a test reopens the app; opened() and assertOpensUrl read
     * it.
     */
    private HomeActivity home;

    @Test
    public void videoListPagesRefreshesAndGoesBackToTop() throws Exception {
        Fragment page = videoTab("");
        assertTrue(page instanceof EmptyFragment);
        ListView list = page.getView().findViewById(R.id.listArticles);
        assertEquals(20, list.getAdapter().getCount());
        String first = title(list, 0);
        assertEquals("Toàn cảnh thời sự ngày 20/5", first);
        // Row 6 is half width while rows 7 and 15 are full width, so the layout changes between
        // rows 6 and 7.
        assertFalse(group(list, 6).fullWidth);
        assertTrue(group(list, 7).fullWidth && group(list, 15).fullWidth);
        list.setSelection(17); // near the end: from=20 appends the rest
        // One second of looper time and a settle let the scroll ask for the next page and the
        // reply reach the adapter: 20 rows become 22, so that page held two videos.
        idle(1);
        driver.settle();
        assertEquals(22, list.getAdapter().getCount());
        assertEquals("Tổng hợp tin thể thao trong tuần", title(list, 21));
        list.setSelection(6); // up past row 5: back-to-top
        idle(1);
        TextView header = page.getView().findViewById(R.id.quick_return_header_tv);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Lên đầu trang", header.getText().toString());
        header.performClick();
        // Two seconds let the scroll back to the top finish before the first visible row is read.
        idle(2);
        assertEquals(0, list.getFirstVisiblePosition());
        // Prepends a newer video to the feed as served now: fetch reads the current videos.json
        // and replaceFirst inserts the object right after the first "[", e.g. "[{a}]" becomes
        // "[{v99},{a}]".
        server.replace("videos.json", AsyncLoader.fetch("http://news.example/media/videos?limit=99").replaceFirst("\\[",
                "[{\"arcId\":\"v99\",\"title\":\"Tin mới\",\"date\":\"2024-05-21 08:00:00\",\"url\":\"https://news.example/video/99.html\"},"));
        // The listener is read from SwipeRefreshLayout's private mListener field by reflection, so
        // the refresh runs without a swipe gesture.
        View refresh = page.getView().findViewById(R.id.fragment_main_swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        driver.settle();
        // One new video: 22 rows become 23, with it on top and the old first row moved to index 1.
        assertEquals(23, list.getAdapter().getCount());
        assertEquals("Tin mới", title(list, 0));
        assertEquals(first, title(list, 1));
        assertEquals("Dữ liệu đã được cập nhật", ShadowToast.getTextOfLatestToast());
        // The refetched feed now starts with v97 and v98 and still holds v99 from the step above,
        // so this refresh adds two rows, shown ahead of v99 in the feed's order.
        server.replace("videos.json", AsyncLoader.fetch("http://news.example/media/videos?limit=99").replaceFirst("\\[",
                "[" + video(97, "Tin mới 3", "10:00") + "," + video(98, "Tin mới 2", "09:00") + ","));
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        driver.settle();
        assertEquals("Tin mới 3|Tin mới 2|Tin mới", title(list, 0) + "|" + title(list, 1) + "|" + title(list, 2)); // in feed order
    }

    @Test
    public void videoListMadeAgainShowsTheFirstPageAgain() throws Exception {
        ListView list = videoTab("").getView().findViewById(R.id.listArticles);
        list.setSelection(17); // the next page too
        idle(1);
        driver.settle();
        // The second page must have landed (22 rows) before the reopen, so 20 rows afterwards
        // shows the reopened list starts again from the first page.
        assertEquals(22, list.getAdapter().getCount());
        home = new AppDriver().home(); // the app opened again in the same process
        // Index 3 is the Videos tab, as in videoTab.
        list = AppDriver.page(home, 3).getView().findViewById(R.id.listArticles);
        assertEquals(20, list.getAdapter().getCount()); // the first page, as the first time
        assertEquals("Dữ liệu đã được cập nhật", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipTabAfterFourSecondsThenMixedAndFootballTabs() throws Exception {
        ArticleListFragment2 page = (ArticleListFragment2) videoTab("vn");
        // articleListView is a static of ArticleListFragment2, read from the class rather than
        // from page.
        ListView list = ArticleListFragment2.articleListView;
        // Four seconds of looper time must pass before the clip tab's first row is read.
        idle(4);
        assertEquals("Người dân đổ về biển Đà Nẵng tránh nóng", title(list, 0));
        // Dates in this list read as day, short month, year, then hours and minutes.
        assertEquals("20 May 2024 18:30", date(list, 0));
        page.mixedTab.performClick();
        settle();
        assertEquals("Clip: pha cứu thua xuất thần", title(list, 0));
        assertEquals("20 May 2024 19:00", date(list, 0));
        ImageView thumb = list.getChildAt(0).findViewById(R.id.thumbLeft);
        assertEquals(120, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth()); // the src='…' image
        // The selected tab has a white background and the others 0xFFDADEDD; color() needs the
        // background to be a ColorDrawable.
        assertEquals(Color.WHITE, color(page.mixedTab));
        assertEquals(0xFFDADEDD, color(page.clipTab));
        page.footballTab.performClick();
        idle(1);
        assertEquals("Highlights: Hà Nội 4-0 Hải Phòng", title(list, 0));
        // On the football tab the date slot shows the category instead of a date.
        assertEquals("Bóng đá", date(list, 0));
        assertEquals(Color.WHITE, color(page.footballTab));
        assertEquals(0xFFDADEDD, color(page.mixedTab));
    }

    @Test
    public void footballTabWithFewerTipsThanSlotsBindsRowsPastThem() throws Exception {
        // Each tip line is image@@@title@@@category@@@url; the second tip's url "x" is no link,
        // and only two tips are given, fewer than the rows the tab binds.
        ArticleListFragment2 page = (ArticleListFragment2) videoTab("vn", "ball/vtipn.txt",
                "https://img.news.example/tip/a.jpg@@@Mẹo thử A@@@Thể thao@@@https://news.example/video/a.html\nc.jpg@@@Mẹo hỏng@@@Lỗi@@@x");
        ListView list = ArticleListFragment2.articleListView;
        idle(4);
        page.footballTab.performClick();
        idle(1);
        assertEquals("Mẹo thử A|Mẹo hỏng", title(list, 0) + "|" + title(list, 1));
        assertTrue(list.getChildCount() > 2); // a row past the tips is bound
        // The row after the two tips holds an ArticleGroup whose first article is null, and
        // binding it must not fail.
        assertNull(group(list, 2).articles.get(0));
        // A tip whose url is no link shows a toast rather than opening a page.
        click(list, 1);
        assertEquals("Videos hiện đang điều chỉnh, vui lòng quay lại sau !", ShadowToast.getTextOfLatestToast());
        click(list, 0);
        assertTrue(opened() instanceof ArcVideoFragment);
    }

    @Test
    public void rowsOpenBySourceAndRssDatesAreShortened() throws Exception {
        // Extra data goes to server.replace as path and content pairs: rss/video.rss gets null,
        // ball/vtipn.txt three tips and upload/rss/video.rss two items.
        ArticleListFragment2 page = (ArticleListFragment2) videoTab("vn", "rss/video.rss", null, "ball/vtipn.txt",
                "a@@@A@@@Ads@@@https://portal.example/ad.html\nb@@@B@@@Bóng đá@@@https://news.example/video/07.html\nc@@@C@@@Tin@@@x",
                "upload/rss/video.rss", "<rss><channel>" + item("a", "Mon, 20 May 2024 19:00:00 +0700", "'")
                        + item("b", "20/05 10:00:00 +0700", "\"") + "</channel></rss>");
        ListView list = ArticleListFragment2.articleListView;
        idle(4); // the video feed failed: the tips
        // With the video feed failed the football source is chosen, so currentSource reads
        // "bongda" and the rows are the tips.
        assertEquals("bongda", ArticleListFragment2.currentSource);
        assertEquals("Ads", date(list, 0));
        // The Ads tip opens its url through a VIEW intent, while the next tip, with a news.example
        // video url, opens ArcVideoFragment in the app; the third, with url "x", only shows the
        // toast.
        assertOpensUrl(list.getChildAt(0).findViewById(R.id.parentLeft), "https://portal.example/ad.html");
        click(list, 1);
        assertTrue(opened() instanceof ArcVideoFragment);
        click(list, 2);
        assertEquals("Videos hiện đang điều chỉnh, vui lòng quay lại sau !", ShadowToast.getTextOfLatestToast());
        page.clipTab.performClick(); // the video feed failed: the mixed feed
        settle();
        // The full RFC 822 date becomes "20 May 2024 19:00", and "20/05 10:00:00 +0700" loses its
        // seconds and zone, giving "20/05 10:00".
        assertEquals("20 May 2024 19:00", date(list, 0));
        assertEquals("20/05 10:00", date(list, 1));
        // item b wraps its image url in double quotes while a uses single ones, so b's imageUrl is
        // empty.
        assertEquals("", group(list, 1).articles.get(0).imageUrl); // only src='…' is taken
        click(list, 0);
        assertTrue(opened() instanceof ArcVideoFragment2);
        // The video page shows the RSS item's title, "a", in articleText.
        assertEquals("a", ArcVideoFragment2.articleText.getText().toString());
    }

    @Test
    public void videoPageWithRelatedItemsAndConfigImages() throws Exception {
        videoTab("vn");
        idle(4);
        click(ArticleListFragment2.articleListView, 0);
        View root = opened().getView();
        WebView player = (WebView) ((ViewGroup) root.findViewById(R.id.wvan)).getChildAt(0);
        // The first clip row's link is loaded into the WebView inside R.id.wvan.
        assertEquals("https://video.vnexpress.net/thoi-su/bien-da-nang-4001.html", shadowOf(player).getLastLoadedUrl());
        assertEquals("Trở về", HomeActivity.menuTitle.getText().toString());
        ViewGroup parent = root.findViewById(R.id.viewArcParent);
        // The top banner is clickable at once, the middle one only after a settle, and the related
        // box holds one to four rows followed by the bottom banner as its last child.
        assertOpensUrl(parent.getChildAt(0), StartActivity.topBannerLink);
        settle();
        assertOpensUrl(parent.getChildAt(1), StartActivity.middleBannerLink);
        ViewGroup related = root.findViewById(R.id.viewrelay);
        int rows = related.getChildCount() - 1;
        assertTrue(rows + " related rows", rows >= 1 && rows <= 4);
        assertOpensUrl(related.getChildAt(rows), StartActivity.bottomBannerLink);
        related.getChildAt(0).performClick();
        assertTrue(opened() instanceof ArticleFragment2);
        ArcVideoFragment newer = new ArcVideoFragment(); // a newer video page, opened by a caller on top
        home.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, newer).commitNow();
        home.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); // the older pages end
        // Only the popped page's player is destroyed; the newer page, added without the back
        // stack, keeps its WebView.
        assertTrue(shadowOf((WebView) root.findViewById(R.id.wvan)).wasDestroyCalled());
        assertFalse(shadowOf((WebView) newer.getView().findViewById(R.id.wvan)).wasDestroyCalled());
    }

    @Test
    public void hiddenPageHandsStreamToPlayerAndBlocksAdHosts() throws Exception {
        ArticleListFragment2 page = (ArticleListFragment2) videoTab("vn");
        idle(4);
        page.mixedTab.performClick();
        settle();
        click(ArticleListFragment2.articleListView, 0);
        ArcVideoFragment2 video = (ArcVideoFragment2) opened();
        assertEquals("Clip: pha cứu thua xuất thần", ArcVideoFragment2.articleText.getText().toString());
        // The mixed tab's page keeps a static hidden WebView, webViewAn, that loads the clip's
        // page, while the visible player is video.videoView.
        WebView hidden = ArcVideoFragment2.webViewAn;
        String url = "https://cdn.24h.com.vn/video/cuu-thua-5001.html";
        assertEquals(url, shadowOf(hidden).getLastLoadedUrl());
        WebViewClient client = shadowOf(hidden).getWebViewClient();
        // Finishing the page makes the client load a javascript: URL that runs videoUrlScript and
        // passes mail to the AndroidApp interface's remailcom.
        client.onPageFinished(hidden, url);
        assertEquals("javascript:(function(){" + StartActivity.videoUrlScript + " window.AndroidApp.remailcom(mail);})()",
                shadowOf(hidden).getLastLoadedUrl());
        ArcVideoFragment2.JsBridge bridge = (ArcVideoFragment2.JsBridge) shadowOf(hidden).getJavascriptInterface("AndroidApp");
        // HTML with no stream leaves the player without a URI; the clip page's own HTML yields its
        // .m3u8 address, which the player gets.
        bridge.remailcom("<div>no stream here</div>");
        assertNull(shadowOf(video.videoView).getVideoURIString());
        bridge.remailcom(AsyncLoader.fetch(url));
        assertEquals("https://cdn.24h.com.vn/media/cuu-thua-5001.m3u8", shadowOf(video.videoView).getVideoURIString());
        // Requests to doubleclick.net or its subdomains get an empty response whose stream is at
        // its end at once; names that merely contain or start with it get null, so the WebView
        // loads them normally.
        assertEquals(-1, client.shouldInterceptRequest(hidden, "https://stats.g.doubleclick.net/a.js").getData().read());
        assertNull(client.shouldInterceptRequest(hidden, "https://notdoubleclick.net/a.js"));
        assertNull(client.shouldInterceptRequest(hidden, "https://doubleclick.net.example/a.js"));
        settle();
        ((ViewGroup) video.getView().findViewById(R.id.viewrelay)).getChildAt(0).performClick();
        assertTrue(opened() instanceof ArticleFragment2);
        home.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); // the pages are left
        bridge.remailcom(AsyncLoader.fetch(url)); // the hidden page, still loading, answers late: no crash
    }

    /** Page 4 of the home pager after the splash hand-off; config line 15 (videoSource) as given. */
    private Fragment videoTab(String videoSource, String... data) throws Exception {
        // split with -1 keeps trailing empty lines, so config[14] exists and the join writes the
        // file back with the same line count; "a\n\n".split("\n") gives one element, with -1
        // three.
        String[] config = AsyncLoader.fetch("https://portal.example/appvn.txt").split("\n", -1);
        config[14] = videoSource;
        server.replace(data);
        server.replace("appvn.txt", String.join("\n", config));
        // These statics outlive one HomeActivity, so each test resets them and empties the cached
        // article lists before building home.
        StartActivity.videoSource = videoSource; // as the splash sets it
        StartActivity.videoFailed = false;
        ArticleListFragment2.articles.clear();
        EmptyFragment.articles.clear();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        home = driver.home();
        assertFalse(StartActivity.launchPending); // handed off: the clock may move on
        return AppDriver.page(home, 3);
    }

    /**
     * Builds one feed object: video(97, "Tin mới 3", "10:00") gives arcId "v97", date "2024-05-21
     * 10:00:00" and url .../video/97.html; the title is pasted in unescaped, so it must hold no
     * quote.
     */
    private static String video(int id, String title, String time) {
        return "{\"arcId\":\"v" + id + "\",\"title\":\"" + title + "\",\"date\":\"2024-05-21 " + time + ":00\",\"url\":\"https://news.example/video/" + id + ".html\"}";
    }

    private static String item(String slug, String date, String quote) {
        return "<item><title>" + slug + "</title><link>https://cdn.24h.com.vn/video/" + slug + ".html</link><pubDate>" + date
                + "</pubDate><description>&lt;img src=" + quote + "https://img.news.example/" + slug + ".jpg" + quote + "/&gt;</description></item>";
    }

    /**
     * A settle followed by one second of looper time, for steps whose results show after a short
     * delay.
     */
    private void settle() throws InterruptedException {
        driver.settle();
        idle(1);
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task due in that time.
     */
    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static ArticleGroup group(ListView list, int i) {
        return (ArticleGroup) list.getAdapter().getItem(i);
    }

    private static String title(ListView list, int i) {
        return group(list, i).articles.get(0).title;
    }

    /**
     * getChildAt counts visible rows, so i matches the adapter position only while the list is
     * scrolled to the top.
     */
    private static String date(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.sourceLeft)).getText().toString();
    }

    /**
     * Clicks the row's parentLeft view; like date(), i is a visible-row index.
     */
    private static void click(ListView list, int i) {
        list.getChildAt(i).findViewById(R.id.parentLeft).performClick();
    }

    private static int color(View tab) {
        return ((ColorDrawable) tab.getBackground()).getColor();
    }

    /**
     * Idles the looper first so posted fragment transactions have run; null when no page tagged
     * viewArcFragment is shown.
     */
    private Fragment opened() {
        shadowOf(getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag("viewArcFragment");
    }

    /**
     * Takes the next started activity after the click; action and data are joined into one string
     * so a failure shows both, and a click that starts nothing fails with a NullPointerException.
     */
    private void assertOpensUrl(View image, String url) {
        image.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + url, intent.getAction() + " " + intent.getDataString());
    }
}
