/*
 * Exercises the home activity as a user would: touches on the tab bars and pager, clicks on the
 * side menu and toolbar, back presses and dialog buttons. It checks pager position, shown views,
 * preferences, started intents and drawn pixels. Touches are built as MotionEvent streams by touch
 * and tap. Each stream is followed by idling the main looper and a manual computeScroll, so the
 * pager's scroll has ended before getCurrentItem is read. GraphicsMode NATIVE makes View.draw
 * render real pixels for slotHas, and the qualifiers fix a 360 by 720 dp screen at default mdpi
 * density, where one dp or sp is one pixel. Static fields on app classes outlive a test, so fresh
 * resets the ones these tests depend on.
 */
package com.garnorio.docbao;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garnorio.docbao.Mainu.MenuFragment;
import com.garnorio.docbao.arcvideo.ArticleFragment2;
import com.garnorio.docbao.arcvideo.ChatFragment;
import com.garnorio.docbao.arcvideo.EmptyFragment;
import com.garnorio.docbao.arcvideo.ListArticleFragment;
import com.garnorio.docbao.mycustom.ContentTextView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: tab bar, side menu, night mode, list layout, article actions, reward dialog, back, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class HomeTest {

    @Rule
    public final NewsServerRule server = new NewsServerRule();

    private final AppDriver driver = new AppDriver();

    @Test
    public void fourPagesWithTabIcons_tapOrSwipeTurnsPage() throws Exception {
        HomeActivity home = build();
        // The fourth page depends on the static StartActivity.videoSource: an empty value gives
        // EmptyFragment, and any other value gives ArticleListFragment2.
        Class<?>[] pages = {ListArticleFragment.class, CategoryGridFragment.class, ChatFragment.class,
                StartActivity.videoSource.equals("") ? EmptyFragment.class : ArticleListFragment2.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(pages[i], AppDriver.page(home, i).getClass());
            // All four pages are expected to be visible fragments, not just the current one.
            assertTrue(AppDriver.page(home, i).isVisible());
        }
        assertEquals(4, HomeActivity.horizontalTabBar.getModels().size());
        // slots 0 and 2 have no title: pixels in the tab colours are icons
        assertTrue(slotHas(0, Color.WHITE));
        assertTrue(slotHas(2, Color.parseColor("#dadedd")));

        // Dragging from x 300 to x 20 pulls the content left, turning to page 1.
        touch(HomeActivity.contentPager, 300, 20);
        assertEquals(1, item());
        tap(HomeActivity.horizontalTabBar, 2);
        assertEquals(2, item());
        assertTrue(slotHas(2, Color.WHITE));
    }

    @Test
    public void sideMenuSwipesOpenOnFirstPageOnly() throws Exception {
        HomeActivity home = build();
        View menu = home.findViewById(R.id.menu_frame);
        // On page 1 the rightward drag is taken by the pager, turning back to page 0; the same
        // drag on page 0 then opens the menu.
        tap(HomeActivity.horizontalTabBar, 1);
        touch(home.getSlidingMenu(), 20, 300);
        assertFalse(menu.isShown());
        assertEquals("the pager took the swipe", 0, item());
        touch(home.getSlidingMenu(), 20, 300);
        assertTrue(menu.isShown());
    }

    @Test
    public void toolbarIconTogglesMenuAndBurgerArrow() throws Exception {
        HomeActivity home = build();
        View menu = home.findViewById(R.id.menu_frame);
        nav().performClick();
        assertTrue(menu.isShown());
        // The navigation icon's drawable level tells its shape: 1 is expected while the menu is
        // open and 0 when it is closed.
        assertEquals("arrow", 1, HomeActivity.toolbar.getNavigationIcon().getLevel());
        nav().performClick();
        assertFalse(menu.isShown());
        assertEquals("burger", 0, HomeActivity.toolbar.getNavigationIcon().getLevel());
        // From page 2 the icon first returns the pager to page 0 and opens the menu there.
        tap(HomeActivity.horizontalTabBar, 2);
        nav().performClick();
        assertEquals(0, item());
        assertTrue(menu.isShown());
    }

    @Test
    public void sideMenuSavedHistoryNightList() throws Exception {
        HomeActivity home = build();
        FragmentManager fm = home.getSupportFragmentManager();
        nav().performClick();
        assertEquals("0", MenuFragment.countView.getText().toString());
        // The toast count is taken first, so exactly one more toast and no saved-list fragment
        // show that nothing was saved.
        int toasts = ShadowToast.shownToastCount();
        click(home, R.id.menu_saved_row);
        assertEquals("nothing saved: a toast only", toasts + 1, ShadowToast.shownToastCount());
        assertNull(fm.findFragmentByTag("listSavedArcFragment"));

        // Page 0's view is kept so assertNotSame can show that the night switch built new page
        // views.
        View page0 = AppDriver.page(home, 0).getView();
        click(home, R.id.menu_night);
        assertEquals("1", AppUtils.getPref(home, "color"));
        // Night mode stores color = 1 and paints the tab view #446261.
        assertEquals(Color.parseColor("#446261"), ((ColorDrawable) HomeActivity.mainTabView.getBackground()).getColor());
        assertNotSame("pages rebuilt", page0, AppDriver.page(home, 0).getView());

        page0 = AppDriver.page(home, 0).getView();
        click(home, R.id.menu_list);
        assertEquals("0", AppUtils.getPref(home, "list"));
        assertNotSame("pages rebuilt", page0, AppDriver.page(home, 0).getView());

        // History opens on pager page 1 and closes the side menu.
        click(home, R.id.menu_history);
        assertTrue(fm.findFragmentByTag("listHistoryArcFragment").isVisible());
        assertEquals(1, item());
        assertFalse(home.findViewById(R.id.menu_frame).isShown());
    }

    @Test
    public void articleTabBarSaveShareTextSize_backClosesArticle() throws Exception {
        fresh();
        HomeActivity home = driver.home();
        ListView list = AppDriver.page(home, 0).getView().findViewById(R.id.listArticles);
        // Row 1 of page 0's list is clicked; the article it opens is added under the tag
        // viewArcFragment.
        list.getChildAt(1).findViewById(R.id.parentLeft).performClick();
        driver.settle();
        ArticleFragment2 article = (ArticleFragment2) home.getSupportFragmentManager().findFragmentByTag("viewArcFragment");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);

        // Content tab bar slots: 0 saves, 1 shares, 2 raises the text size to 30 and 3 lowers it
        // to 20.
        tap(HomeActivity.contentTabBar, 0);
        // Saved articles are a JSON string in the savedArc pref, so the id is looked for as a
        // quoted key and value pair.
        assertTrue(prefs.getString("savedArc", "").contains("\"id\":\"" + article.getArticle().id + "\""));

        tap(HomeActivity.contentTabBar, 1);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text is the app's store link built from the
        // package name.
        assertEquals("http://play.google.com/store/apps/details?id=" + home.getPackageName(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        tap(HomeActivity.contentTabBar, 2);
        assertEquals(30, prefs.getInt("setting_textsize", 0));
        assertEquals("re-rendered (mdpi: px = sp)", 30, firstText(home).getTextSize(), 0.01);
        tap(HomeActivity.contentTabBar, 3);
        assertEquals(20, prefs.getInt("setting_textsize", 0));
        assertEquals("20 and less show as 18", 18, firstText(home).getTextSize(), 0.01);

        home.onBackPressed();
        // Back removes the article view at once; the content tab bar's height reaches 0 only after
        // idling lets layout run.
        assertEquals(0, HomeActivity.contentFrame.getChildCount());
        idle();
        assertEquals("content tab bar hidden", 0, HomeActivity.contentTabBar.getHeight());

        // the side menu, opened again, counts the saved article and opens the saved list
        nav().performClick();
        // The reopened menu counts the one article saved above.
        assertEquals("1", MenuFragment.countView.getText().toString());
        click(home, R.id.menu_saved_row);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("listSavedArcFragment").isVisible());
    }

    @Test
    public void homeIconOpensRewardDialog() throws Exception {
        HomeActivity home = build();
        HomeActivity.iconHome.performClick();
        idle();
        // RewardDialogFragment is looked up by the tag it was shown with, and its dialog must be
        // showing.
        assertTrue(((RewardDialogFragment) home.getSupportFragmentManager().findFragmentByTag("")).getDialog().isShowing());
    }

    @Test
    public void backFromCategoryThenExitDialog() throws Exception {
        HomeActivity home = build();
        tap(HomeActivity.horizontalTabBar, 1);
        // Thirty steps are taken so the delayed fill has run by the time getChildAt(0) is read.
        for (int i = 0; i < 30; i++) {
            driver.step(); // the grid fills 2 s after the page is made
        }
        // canClick is static; it is set so the grid accepts the item click below.
        CategoryGridFragment.canClick = true;
        GridView grid = home.findViewById(R.id.coolDragAndDropGridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        driver.settle();
        // Opening a category sets the toolbar title to Trở về.
        assertEquals("Trở về", HomeActivity.menuTitle.getText().toString());

        home.onBackPressed();
        // The first back press closes the category and returns the pager to page 0.
        assertEquals(0, item());

        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bạn muốn thoát ?", shadowOf(dialog).getTitle().toString());
        // The negative button opens the app's market page instead of leaving.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

        home.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // checkPermission allows everything, while checkExit throws, so System.exit fails with a
        // SecurityException and the JVM keeps running.
        System.setSecurityManager(new SecurityManager() { // exit calls System.exit too: keep the test JVM
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        } finally {
            // Removed in finally so the manager never outlives this test, even if the click
            // throws.
            System.setSecurityManager(null);
        }
        assertTrue(home.isFinishing());
    }

    /** HomeActivity built directly. */
    private HomeActivity build() throws Exception {
        // Statics are reset before building, since earlier tests may have changed them; settle
        // then runs the startup work.
        fresh();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        driver.settle();
        return home;
    }

    /** Statics as a fresh process has them (kept between tests), and the accent colour the splash sets. */
    private static void fresh() {
        application.accentColor = "#aa3300";
        StartActivity.intentId = "";
        CategoryGridFragment.selectedCatName = "";
    }

    private static int item() {
        return HomeActivity.contentPager.getCurrentItem();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        idle();
    }

    /**
     * The navigation button is the toolbar's first ImageButton child; the loop assumes one exists.
     */
    private static View nav() {
        int i = 0;
        while (!(HomeActivity.toolbar.getChildAt(i) instanceof ImageButton)) {
            i++;
        }
        return HomeActivity.toolbar.getChildAt(i);
    }

    private static void tap(View bar, int slot) {
        // x is the middle of a slot in a four-slot bar; on a 360 px bar, slot 2 gives 360 × 2.5 /
        // 4 = 225. Start and end are the same point, so the touch is a tap.
        float x = bar.getWidth() * (slot + 0.5f) / 4;
        touch(bar, x, x);
    }

    private static void touch(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Twelve events 10 ms apart: DOWN at i = 0, MOVE for i = 1 to 10 stepping x by a tenth of
        // the distance, and UP at 11 at toX, since min(11, 10) = 10. A drag from 300 to 20 moves
        // 28 px per step over 100 ms.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, fromX + (toX - fromX) * Math.min(i, 10) / 10, y, 0));
        }
        // One second of looper time lets posted scroll and animation work run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeActivity.contentPager.computeScroll(); // as a frame would: the pager ends its scroll
    }

    private static boolean slotHas(int slot, int color) {
        View bar = HomeActivity.horizontalTabBar;
        // w is a quarter of the bar; on a 360 px bar, slot 2 spans x 180 to 269.
        int w = bar.getWidth() / 4, h = bar.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), h, Bitmap.Config.ARGB_8888);
        // Needs GraphicsMode NATIVE for the canvas to hold real pixels.
        bar.draw(new Canvas(bitmap));
        int[] pixels = new int[w * h];
        // Copies only the slot's w by h region, with a stride of w, into pixels.
        bitmap.getPixels(pixels, 0, w, slot * w, 0, w, h);
        for (int pixel : pixels) {
            // An exact ARGB match, so alpha must match too: Color.WHITE and parseColor("#dadedd")
            // are both fully opaque.
            if (pixel == color) {
                return true;
            }
        }
        return false;
    }

    private static ContentTextView firstText(HomeActivity home) {
        // The text-size checks read the first ContentTextView child of the article's parent view;
        // the loop assumes one exists.
        ViewGroup parent = home.findViewById(R.id.viewArcParent);
        int i = 0;
        while (!(parent.getChildAt(i) instanceof ContentTextView)) {
            i++;
        }
        return (ContentTextView) parent.getChildAt(i);
    }
}
