/*
 * Drives the home list and the article reader under Robolectric against the local news server,
 * changing articles.json for each test through the server rule and then checking the list adapter,
 * the page tagged viewArcFragment and the activities started. art and arts build the JSON, open
 * starts the home screen through AppDriver, and the other helpers read rows straight from the
 * adapter. bind makes a fresh row view, so taps and texts never depend on what the ListView has
 * laid out. open sets the home and list fields that every other helper reads, so it must run
 * first. tap, reading and top settle the driver before they look for the page on top.
 */
package com.garnorio.docbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.*;

import com.garnorio.docbao.arcvideo.*;
import com.garnorio.docbao.cache.*;
import com.garnorio.docbao.model.*;
import com.garnorio.docbao.mycustom.ContentImageView;

import java.util.List;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** News list, article reader, image gallery; reached through the splash and the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class NewsReaderTest {

    /**
     * Starts the server before each test and restores its data folder afterwards, so every replace
     * call made in a test lasts only until that test ends.
     */
    @Rule
    public final NewsServerRule server = new NewsServerRule();
    private final AppDriver driver = new AppDriver();
    private HomeActivity home;
    private ListView list;

    /** Article n (larger n = newer); extra adds JSON members. */
    private static String art(int n, boolean img, String extra) {
        // The explicit %1$d always takes n, while the ordinary specifiers take the remaining
        // arguments in turn: the two %02d get n / 60 and n % 60, the first %s the image member and
        // the last %s extra. For example, art(125, ...) is dated 02:05 and art(200, ...) 03:20, so
        // a larger n is a later time. extra is placed after body, so it must begin with a comma.
        return String.format("{\"id\":\"%d\",\"cat\":\"1\",\"views\":\"%1$d\",\"title\":\"Tin %1$d\",\"date\":\"2024-05-20 %02d:%02d:00\","
                + "\"source\":\"Nguồn %1$d\",%s\"body\":\"<p>Bài %1$d</p>\"%s}", n, n / 60, n % 60,
                img ? "\"imageUrl\":\"https://img.news.example/a/" + n + ".jpg\"," : "", extra);
    }

    private static String arts(int from, int to, String... more) {
        StringJoiner json = new StringJoiner(",", "[", "]");
        for (int n = from; n <= to; n++) {
            // Every article from..to gets an image and they are written oldest first; the extra
            // articles follow in the order given, and the app sorts them by their dates.
            json.add(art(n, true, ""));
        }
        for (String article : more) {
            json.add(article);
        }
        return json.toString();
    }

    private void open(HomeActivity activity) throws Exception {
        home = activity;
        driver.settle();
        // The list lives in the view of the pager's first page, which only exists once the driver
        // has settled.
        list = AppDriver.page(home, 0).getView().findViewById(R.id.listArticles);
    }

    private Article row(int i) {
        // Each adapter item is an ArticleGroup, and its first article is the one a row stands for.
        return ((ArticleGroup) list.getAdapter().getItem(i)).articles.get(0);
    }

    private String ids(int from, int to) {
        StringJoiner ids = new StringJoiner(" ");
        // The range is half open, and row 0 is the header when from is 0.
        for (int i = from; i < to; i++) {
            ids.add(row(i).id);
        }
        return ids.toString();
    }

    private View bind(int i) {
        // Passing a null convertView builds a new view each time, not one of the list's children;
        // the click listeners it gets still work, which tap and rowClick rely on.
        return list.getAdapter().getView(i, null, list);
    }

    private Fragment top() throws Exception {
        driver.settle();
        return home.getSupportFragmentManager().findFragmentByTag("viewArcFragment");
    }

    /** Taps row i; the content views of the page on top. */
    private ViewGroup tap(int i) throws Exception {
        bind(i).findViewById(R.id.parentLeft).performClick();
        return (ViewGroup) top().getView().findViewById(R.id.viewArcParent);
    }

    private Article reading() throws Exception {
        return ((ArticleFragment2) top()).getArticle();
    }

    private String started(View view) {
        view.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next start; if nothing was started the call fails on null.
        return shadowOf(home).getNextStartedActivity().getDataString();
    }

    private void scroll(int position) throws Exception {
        // setSelection moves the first visible row, and settling lets the scroll listener and any
        // page load it starts complete.
        list.setSelection(position);
        driver.settle();
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // The wait is capped at 100 steps, so an image that never loads fails the assertion
        // instead of hanging the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            driver.step();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void listShowsHeaderThenHomeItemsWithSourceOrTimeAndThumbnail() throws Exception {
        // Article 300 (05:00) is newer than 200 (03:20), so row 1 is 300 and row 2 is 200, with
        // the header above them.
        server.replace("articles.json", "[" + art(300, true, "") + "," + art(200, false, "") + "]");
        open(driver.home());
        assertEquals(3, list.getCount());
        assertEquals(StartActivity.headerArticleLine.split("@@@")[0], row(0).title);
        assertEquals("19:00 20/05/2024", text(bind(0).findViewById(R.id.sourceLeft))); // no source: [category - ]time
        View row1 = bind(1);
        assertEquals("Tin 300", text(row1.findViewById(R.id.titleLeft)));
        assertEquals("Nguồn 300", text(row1.findViewById(R.id.sourceLeft)));
        ImageView thumb = row1.findViewById(R.id.thumbLeft);
        // Thumbnails load asynchronously, so the test waits until the row holds a decoded bitmap
        // 120 px wide.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && thumb.getDrawable().getIntrinsicWidth() == 120);
        for (int i : new int[]{0, 2}) { // no thumbnail: a placeholder and an HTML body
            assertTrue(row(i).thumbnail, row(i).thumbnail.matches("http.*/no[-a-z]*\\.png"));
            assertTrue(row(i).html.startsWith("<h2 style=\"text-align:center;\">" + row(i).title + "</h2>Nguồn : "));
        }
    }

    @Test
    public void scrollNearEndAppendsNextPageNewIdsScrollUpShowsBackToTop() throws Exception {
        // Giving article 105 the id 150 makes two articles share that id; page 1 holds the 50
        // newest articles, 160..111, including the real 150.
        server.replace("articles.json", arts(101, 160).replace("\"id\":\"105\"", "\"id\":\"150\""));
        open(driver.home());
        assertEquals(51, list.getCount()); // header + a page of 50
        // Reaching the last row of the first page is what starts the load of the next page.
        scroll(50);
        // page 2 (&page=2): 110..101 less 105, which has the id of 150, already shown
        assertEquals("110 109 108 107 106 104 103 102 101", ids(51, list.getCount()));
        TextView backToTop = AppDriver.page(home, 0).getView().findViewById(R.id.quick_return_header_tv);
        assertEquals(View.GONE, backToTop.getVisibility()); // scrolling down
        // Moving from position 50 back to 6 is a scroll up, which shows the bar.
        scroll(6);
        assertEquals(View.VISIBLE, backToTop.getVisibility());
        assertEquals("Lên đầu trang", text(backToTop));
        // Position 3 is still a scroll up, yet the bar is hidden there.
        scroll(3);
        assertEquals(View.GONE, backToTop.getVisibility());
    }

    @Test
    public void pageOfShownArticlesStillLetsTheNextPageLoad() throws Exception {
        StringJoiner json = new StringJoiner(",", "[", "]");
        for (int n = 101; n <= 250; n++) { // page 2 (200..151) has the ids of page 1 (250..201)
            // Articles 151..200 take the ids 201..250, so 151 becomes 201 and every article of
            // page 2 repeats an id from page 1.
            json.add(art(n, true, "").replace("\"id\":\"" + n + "\"", "\"id\":\"" + (n > 150 && n <= 200 ? n + 50 : n) + "\""));
        }
        server.replace("articles.json", json.toString());
        open(driver.home());
        // A single scroll is enough: the page that adds nothing does not stop paging, and page 3
        // arrives with no further scroll.
        scroll(50);
        assertEquals(101, list.getCount()); // header, page 1, nothing of page 2, page 3 (150..101)
        assertEquals("150", row(51).id);
    }

    @Test
    public void refreshPutsUnseenOnTopOrReplacesAllWhenFiftyAreNew() throws Exception {
        server.replace("articles.json", arts(101, 130));
        open(driver.home());
        // The listener is read from the private field mListener by reflection and called directly,
        // as a swipe would call it.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                AppDriver.page(home, 0).getView().findViewById(R.id.fragment_main_swipe_refresh_layout), "mListener");
        String[] data = {arts(101, 130), arts(101, 132), arts(201, 250)};
        // none new; 2 new, put on top in feed order (132, 131); 50 new replace all
        String[] shown = {"31:  130 129", "33: 132 131 ", "50: 250 249 248"};
        for (int i = 0; i < 3; i++) {
            server.replace("articles.json", data[i]);
            // Clearing the toasts first makes the latest toast the one from this refresh.
            ShadowToast.reset();
            refresh.onRefresh();
            driver.settle();
            assertEquals(i == 0 ? "Chưa có Đề Xuất hơn" : "Dữ liệu đã được cập nhật", ShadowToast.getTextOfLatestToast());
            assertEquals(shown[i], list.getCount() + ": " + ids(0, 3));
        }
    }

    @Test
    public void tooShortHomeItemsLoadALocalCategoryPage() throws Exception {
        server.replace("articles.json", arts(100, 100)); // homeItems: 1
        // The splash runs only once, and its hand-off intent is reused for both home activities
        // below.
        Intent handOff = driver.splash(AppDriver.launcherIntent());
        StringJoiner json = new StringJoiner(",", "[", "]");
        // The test n % 100 <= 10 keeps 100..110, 200..210, 300..310 and 400..410, and n / 100
        // picks place names 1 to 4.
        for (int n = 100; n <= 410; n++) { // 11 articles in each place it may pick (1 to 4)
            if (n % 100 <= 10) {
                json.add(art(n, true, ",\"place\":\"" + application.localCategoryNames[n / 100] + "\""));
            }
        }
        // n00 is the oldest article of each place, so after this rewrite the single article on
        // page 2 has id 100, whichever place is picked.
        server.replace("articles.json", json.toString().replaceAll("\"id\":\"[1-4]00\"", "\"id\":\"100\"")); // one id on page 2 of each place
        ListArticleFragment.articles.clear(); // as in a new process
        open(Robolectric.buildActivity(HomeActivity.class, handOff).setup().get());
        assertEquals(1, list.getCount()); // page 2 of a place
        assertTrue(ids(0, 1), ids(0, 1).matches("[1-4]00"));
        open(Robolectric.buildActivity(HomeActivity.class, handOff).setup().get()); // the home screen made again
        assertEquals("100", ids(0, list.getCount())); // not dropped as shown by the earlier list
    }

    @Test
    public void rowClickOpensVideoAppOrStorePageOrArticle() throws Exception {
        // Sorted by date, the order is 403, 402, 401, 400, then 116..101 and 100 last; with the
        // header above them, 403 is row 1, 400 row 4 and 100 row 21.
        server.replace("articles.json", arts(101, 116, art(400, true, ",\"videoId\":\"https://news.example/v/1.html\""),
                art(401, true, ",\"packageName\":\"com.garnorio.docbao\""),
                art(402, true, ",\"packageName\":\"com.example.khac\""), art(403, true, ""), art(100, true, ",\"packageName\":\"\"")));
        open(driver.home());
        tap(4);
        assertTrue(top() instanceof ArcVideoFragment2);
        tap(3);
        // Article 401 names this app's own package, so tapping it starts StartActivity.
        assertEquals(StartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Article 402 names another package, so tapping it opens that package's store link.
        assertEquals("market://details?id=com.example.khac", started(bind(2).findViewById(R.id.parentLeft)));
        tap(1);
        assertEquals("403", reading().id);
        tap(21); // the oldest: an empty package name opens the article
        assertEquals("100", reading().id);
    }

    @Test
    public void readerShowsContentOrSingleHtmlOrErrorBannersTextSizeRelatedHomeItemsHistory() throws Exception {
        server.replace("articles.json", arts(101, 119, art(120, true,
                ",\"content\":\"<p>Mở đầu</p><img src='https://img.news.example/c/1.png'><p>Kết bài</p>\"")));
        open(driver.home());
        // The text size is stored before the tap, so the reader built by the tap uses 24.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putInt("setting_textsize", 24).commit();
        ViewGroup content = tap(1); // banner, heading + text, image, text, banner
        assertEquals(5, content.getChildCount());
        assertTrue(text(content.getChildAt(1)).matches("(?s)Tin 120\\s+Mở đầu\\s*"));
        assertTrue(content.getChildAt(2) instanceof ContentImageView);
        assertEquals(24, ((TextView) content.getChildAt(3)).getTextSize(), 0.01); // sp, mdpi
        assertEquals(StartActivity.topBannerLink, started(content.getChildAt(0)));
        assertEquals(StartActivity.bottomBannerLink, started(content.getChildAt(4)));
        // A new ArticleCache reads the history back from the cache directory, so the check goes
        // through the saved file and not through memory.
        assertEquals("120", new ArticleCache(new CacheDirProvider(home)).getSavedArticles().get(0).id); // history file

        ViewGroup below = top().getView().findViewById(R.id.viewrelay);
        assertEquals(10, below.getChildCount()); // 4 related, then home items 1 to 6
        String related = text(below.getChildAt(0).findViewById(R.id.title));
        // Child 9 is the sixth home item and opens homeItems[6], so the home items below the
        // reader start at index 1 of homeItems.
        below.getChildAt(9).performClick();
        assertEquals(StartActivity.homeItems[6].id, reading().id);
        // below still belongs to the page of article 120, now under the new page, and its rows
        // still open articles.
        below.getChildAt(0).performClick();
        assertEquals(related, reading().title);
        home.getSupportFragmentManager().popBackStackImmediate(); // Back: the related article goes
        View reader = top().getView(); // scrolling down the article below it hides its footer
        // The view is scrolled down by 50 px.
        reader.findViewById(R.id.scrollViewViewArc).scrollTo(0, 50);
        assertEquals(View.GONE, reader.findViewById(R.id.footerl).getVisibility());

        content = tap(2); // no content: the single action's HTML
        assertTrue(text(content.getChildAt(3)).contains("Bài 119"));
        // The list still holds 118, but the reader loads it from the server again, and that load
        // fails.
        server.replace("articles.json", arts(101, 117)); // 118 is gone from the server
        tap(3);
        assertEquals(home.getString(R.string.txtCanNotLoadData), text(top().getView().findViewById(R.id.webViewArticle)));
    }

    @Test
    public void imageTapOpensGalleryAtItOverImages100PxOrWider() throws Exception {
        String g = "https://img.news.example/g/";
        String[] src = {g + "1.png", g + "2.png?w=40", g + "3.png"};
        server.replace("articles.json", arts(101, 119, art(120, true, ",\"content\":\"<p>Ảnh</p><img src='" + src[0]
                + "'><p>nhỏ</p><img src='" + src[1] + "'><p>rộng</p><img src='" + src[2] + "'>\"")));
        open(driver.home());
        ViewGroup content = tap(1);
        // Children 2, 4 and 6 are the three images, with the text paragraphs between them and the
        // top banner at 0.
        ImageView[] images = {(ImageView) content.getChildAt(2), (ImageView) content.getChildAt(4), (ImageView) content.getChildAt(6)};
        // Sizes are known only after decoding, so all three images must be loaded before the
        // gallery filters by width.
        waitFor(() -> images[0].getDrawable() != null && images[1].getDrawable() != null && images[2].getDrawable() != null);
        images[0].performClick();
        List<String> gallery = shadowOf(home).getNextStartedActivity().getStringArrayListExtra("imagelist");
        assertEquals(2, gallery.size()); // not the small image (40 px, under 100 at any density the tests use)
        // The test does not rely on the gallery's order: it taps whichever image view shows the
        // gallery's second entry.
        images[gallery.get(1).equals(src[0]) ? 0 : 2].performClick(); // the gallery's second image
        Intent intent = shadowOf(home).getNextStartedActivity();
        ViewPager pager = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get().findViewById(R.id.image_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The gallery opens at index 1, which is the position of the tapped image in the list it
        // was given.
        assertEquals(1, pager.getCurrentItem());
    }
}
