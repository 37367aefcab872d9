/*
 * Robolectric tests of the categories page, run against a local news server rule in which each
 * test replaces appvn.txt and articles.json. Every test opens the page through AppDriver and reads
 * the grid through the fragment's static gridView, adapter and rootView. It acts either with
 * synthetic item clicks or with touch events dispatched straight to the grid. idle() moves
 * main-looper time and lets background work settle, so delays such as the long press, the 1.5 s
 * tap debounce and the grid's build delay are crossed explicitly.
 */
package com.garnorio.docbao;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorio.docbao.arcvideo.ArticleFragment;
import com.garnorio.docbao.arcvideo.ArticleFragment2;
import com.garnorio.docbao.dragcat.CategoryItem;
import com.garnorio.docbao.model.ArticleGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The home pager's categories page (grid, drag to reorder, a category's article list). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class CategoriesTest {

    /**
     * Applied around each test as a JUnit rule.
     */
    @Rule
    public final NewsServerRule server = new NewsServerRule();

    private final AppDriver driver = new AppDriver();
    private HomeActivity home;
    private CategoryGridFragment grid;

    /**
     * Expected grid titles in default order; drag tests track where index 10, "Yêu thích", ends
     * up.
     */
    private static final List<String> TITLES = Arrays.asList("Thời sự", "Thế giới", "Kinh doanh", "Giải trí", "Thể thao",
            "Pháp luật", "Giáo dục", "Sức khỏe", "Công nghệ", "Xe", "Yêu thích", "Tiện ích");

    /** appvn.txt: no store package (hand-off to home), fallbackImageUrl/fallbackAppPackage (ad slot), extraCategory* (slot 12). */
    private static String config(String c5, String c6, String c15, String c16, String c17) {
        return "\nTin\n\n\n\n" + c5 + "\n" + c6 + "\n\n\n\n\n\n\n\n\n" + c15 + "\n" + c16 + "\n" + c17 + "\n";
    }

    /** 60 articles, i = 0 newest, image c/i.jpg; every 12th (i % 12 == 11) in category 5, the rest in 3. */
    private static String articles() {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < 60; i++) {
            // Minutes count down from 59 at i = 0 to 0 at i = 59, so a lower i is newer; ids run
            // from 2000 to 2059. i = 11, 23, 35, 47 and 59 go to category 5, and the other 55 go
            // to category 3.
            json.append(i == 0 ? "" : ",").append(String.format("{\"id\":\"%d\",\"cat\":\"%s\",\"views\":\"1\",\"title\":\"Bài %d\","
                    + "\"date\":\"2024-05-20 10:%02d:00\",\"source\":\"Tin\",\"imageUrl\":\"https://img.news.example/c/%d.jpg\"}",
                    2000 + i, i % 12 == 11 ? "5" : "3", i, 59 - i, i));
        }
        return json.append("]").toString();
    }

    /** Home from the splash on this config, then the categories page once its grid is built (2 s after inflation). */
    private void openCategoriesPage(String appvn) throws Exception {
        server.replace("appvn.txt", appvn, "articles.json", articles());
        // Both are static; they are set before each launch so the test does not depend on values
        // left by earlier code.
        CategoryGridFragment.canClick = true;
        StartActivity.intentId = ""; // a plain launch: no push post opens over the pager
        home = driver.home();
        // Page 1 of the home pager is the categories page.
        grid = (CategoryGridFragment) AppDriver.page(home, 1);
        // 2.5 s covers the 2 s build delay with a margin.
        idle(2500);
    }

    private void idle(long ms) throws InterruptedException {
        // Moves main-looper time directly, outside AppDriver's running total, then lets background
        // work finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        driver.settle();
    }

    private List<String> gridTitles() {
        List<String> titles = new ArrayList<>();
        // Child order matches adapter order here because all twelve cells are on screen at this
        // size.
        for (int i = 0; i < CategoryGridFragment.gridView.getChildCount(); i++) {
            titles.add(((TextView) CategoryGridFragment.gridView.getChildAt(i).findViewById(R.id.category_title)).getText().toString());
        }
        return titles;
    }

    private String image(int position) {
        return ((CategoryItem) CategoryGridFragment.adapter.getItem(position)).getImageUrl();
    }

    private void tap(int position) {
        // Goes straight to the item click listener with the position as id, skipping the touch
        // path and the long-press timer.
        CategoryGridFragment.gridView.performItemClick(CategoryGridFragment.gridView.getChildAt(position), position, position);
    }

    /** Long press on cell from, move the finger to cell to, lift it. */
    private void drag(int from, int to) throws Exception {
        // Both views are looked up before any event, so a and b are the cells at those positions
        // when the drag starts.
        View a = CategoryGridFragment.gridView.getChildAt(from), b = CategoryGridFragment.gridView.getChildAt(to);
        touch(MotionEvent.ACTION_DOWN, a);
        // Holds the press past the long-press timeout so that the grid's owner starts the drag.
        idle(1000);
        // One move straight onto the target cell, so onItemSwapped fires once with (from, to)
        // unless they are equal; the lift then makes moveCategory(from, to).
        touch(MotionEvent.ACTION_MOVE, b);
        touch(MotionEvent.ACTION_UP, b);
        idle(100);
    }

    private void touch(int action, View cell) {
        long now = SystemClock.uptimeMillis();
        // The centre of the cell in grid coordinates, since getLeft and getTop are relative to the
        // grid.
        MotionEvent event = MotionEvent.obtain(now, now, action, (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f, 0);
        CategoryGridFragment.gridView.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void gridListsCategoriesWithHandOffImagesAndConfigSlots() throws Exception {
        openCategoriesPage(config("https://img.news.example/ads/cat.png", "com.example.shop",
                "https://img.news.example/slot12.png", "https://portal.example/tien-ich.html", "Mua sắm"));
        // Eleven fixed titles, plus the extra category's name from c17 in slot 12.
        List<String> titles = new ArrayList<>(TITLES.subList(0, 11));
        titles.add("Mua sắm");
        assertEquals(titles, gridTitles());
        // resource index i takes the hand-off list's fixed item: 1->6, 2->1, 3->3, ... 11->8
        int[] item = {6, 1, 3, 5, 0, 11, 4, 2, 7, 10, 8};
        for (int p = 0; p < 11; p++) {
            // Position p shows the image of article item[p], e.g. position 0 shows c/6.jpg.
            assertEquals("https://img.news.example/c/" + item[p] + ".jpg", image(p));
        }
        // The twelfth cell takes its image from c15.
        assertEquals("https://img.news.example/slot12.png", image(11));

        // no native ad is served: the slot shows fallbackImageUrl's image, which opens fallbackAppPackage's store page
        ImageView ad = (ImageView) ((ViewGroup) CategoryGridFragment.rootView.findViewById(R.id.my_template)).getChildAt(0);
        ad.performClick();
        assertEquals("market://details?id=com.example.shop", shadowOf(home).getNextStartedActivity().getDataString());

        // position 11 (id 23) opens extraCategoryLink, without the loading dialog
        tap(11);
        // The ad click's intent was already taken by the assert above, so this is the tap's
        // intent.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://portal.example/tien-ich.html", opened.getDataString());
        assertFalse(grid.loadingDialog.isShowing());
    }

    @Test
    public void gridTakesImagesFromPrefsAndCollapsesAdSlotWhenNoneSet() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 12; i++) {
            // Prefs img1 to img12 feed positions 0 to 11, so position p shows img(p+1).
            AppUtils.setPref(app, "img" + i, "https://img.news.example/p/" + i + ".png");
        }
        openCategoriesPage(config("", "", "", "", ""));
        assertEquals(TITLES, gridTitles());
        for (int p = 0; p < 12; p++) {
            assertEquals("https://img.news.example/p/" + (p + 1) + ".png", image(p));
        }
        View slot = CategoryGridFragment.rootView.findViewById(R.id.my_template);
        // With c5 empty and no ad served, the slot collapses to height 0 with no child.
        assertEquals(0, slot.getLayoutParams().height);
        assertEquals(0, ((ViewGroup) slot).getChildCount());
    }

    @Test
    public void longPressDragMovesCategoryAndStoresFavouritesIndex() throws Exception {
        openCategoriesPage(config("", "", "", "", ""));
        // Moves "Yêu thích" from index 10 to the front; cells 0 to 9 shift down one.
        drag(10, 0);
        List<String> moved = new ArrayList<>(TITLES);
        moved.add(0, moved.remove(10));
        assertEquals(moved, gridTitles());
        // The favourites cell is now at index 0.
        assertEquals("0", AppUtils.getPref(home, "poslove"));
    }

    @Test
    public void moveRuleShiftsTheCellsBetweenAndDropOnItselfChangesNothing() throws Exception {
        openCategoriesPage(config("", "", "", "", ""));
        // A drop on the starting cell reports no swap and leaves the order unchanged.
        drag(3, 3);
        assertEquals(TITLES, gridTitles());
        assertEquals("100", AppUtils.getPref(home, "poslove"));

        // Moving 0 to 4 shifts cells 1 to 4 up one; "Yêu thích" at index 10 is outside that range,
        // so poslove reads "10".
        drag(0, 4);
        List<String> moved = new ArrayList<>(TITLES);
        moved.add(4, moved.remove(0));
        assertEquals(moved, gridTitles());
        assertEquals("10", AppUtils.getPref(home, "poslove"));
    }

    @Test
    public void tapOpensTheCategoryListAndARowOpensTheArticle() throws Exception {
        openCategoriesPage(config("", "", "", "", ""));
        tap(2);
        // The dialog shows at once on a tap, before the list loads.
        assertTrue("loading dialog", grid.loadingDialog.isShowing());
        // 500 ms lets the article request finish and the list open.
        idle(500);
        assertFalse(grid.loadingDialog.isShowing());
        assertEquals("Kinh doanh", HomeActivity.categoryTitle.getText().toString());
        assertEquals("Trở về", HomeActivity.menuTitle.getText().toString());

        ArticleFragment list = (ArticleFragment) home.getSupportFragmentManager().findFragmentByTag("mainFragment");
        assertEquals(R.id.content_framecate, list.getId());
        ListView rows = list.getView().findViewById(R.id.listArticles);
        // 50 rows, although category 3 has 55 articles.
        assertEquals(50, rows.getAdapter().getCount());
        // category 3 only (i % 12 != 11), newest first
        int i = 0;
        for (int r = 0; r < 50; r++, i++) {
            // Skips the category-5 indices: r = 11 checks "Bài 12" and r = 22 checks "Bài 24".
            i += i % 12 == 11 ? 1 : 0;
            assertEquals("Bài " + i, ((ArticleGroup) rows.getAdapter().getItem(r)).articles.get(0).title);
        }

        // Builds row 1 straight from the adapter; clicking its left part opens that group's first
        // article.
        View row = rows.getAdapter().getView(1, null, rows);
        row.findViewById(R.id.parentLeft).performClick();
        idle(100);
        ArticleFragment2 article = (ArticleFragment2) home.getSupportFragmentManager().findFragmentByTag("viewArcFragment");
        assertEquals("Bài 1", article.getArticle().title);
    }

    @Test
    public void maintenanceSlotDebounceAndOffline() throws Exception {
        openCategoriesPage(config("", "", "", "https://portal.example/tien-ich.html", ""));
        // extraCategoryImageUrl empty: slot 12 shows the pinned drawable, and a tap only tells of maintenance
        assertEquals("drawable://2131230822", image(11));
        tap(11);
        // c16 is set but c15 is empty, so the tap only shows this toast.
        assertEquals("Chuyên mục đang bảo trì ! Mong các bạn quay lại sau", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(grid.loadingDialog.isShowing());

        // a tap within 1.5 s of the last is ignored
        tap(2);
        assertFalse(grid.loadingDialog.isShowing());
        // Waits out the 1.5 s window so the next tap counts.
        idle(1500);

        // offline nothing opens
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app sees no connection; the saved NetworkInfo is put back
        // below.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(2);
        assertFalse(grid.loadingDialog.isShowing());
        idle(1500);
        // Even after the delay, no category list fragment was added.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("mainFragment"));

        shadowOf(cm).setActiveNetworkInfo(network);
        tap(2);
        // With the network back and the window passed, a tap opens again.
        assertTrue(grid.loadingDialog.isShowing());
    }
}
