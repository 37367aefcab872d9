/*
 * Covers the hot tab's list, the History and Saved lists opened from the side menu, and the reward
 * dialog opened from the home icon. Tests reach these screens through the controls a user touches,
 * settle the driver, then check list rows, the article fragment a row opens, confirmation dialogs,
 * toasts and stored preferences. History is filled through ArticleCache and Saved through the
 * savedArc preference, both written directly by the tests before the lists open. The reward dialog
 * is reached through the static RewardDialogFragment.instance, whose view openReward returns.
 * Touch positions are given as fractions of a view's width, so they do not depend on the xhdpi
 * density set here.
 */
package com.garnorio.docbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorio.docbao.Mainu.MenuFragment;
import com.garnorio.docbao.arcvideo.ArticleFragment2;
import com.garnorio.docbao.cache.ArticleCache;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.model.ArticleGroup;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hot tab, History and Saved (side menu) and the reward dialog (home icon). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class HotHistorySavedRewardTest {

    @Rule
    public final NewsServerRule server = new NewsServerRule();

    private final AppDriver driver = new AppDriver();

    @Test
    public void hotTabListsThePopularItemsAndARowOpensItsArticle() throws Exception {
        HomeActivity home = driver.home();
        // 2.5 / 4 of the width is the middle of the third of four slots, the hot tab on page 2.
        tap(HomeActivity.horizontalTabBar, 2.5f / 4);
        driver.settle();
        assertEquals(2, HomeActivity.contentPager.getCurrentItem());
        ListView list = list(AppDriver.page(home, 2));
        // At least 16 popular items are expected from the served feed, so the loop below checks a
        // full list.
        assertTrue(StartActivity.popularItems.length >= 16);
        assertEquals(StartActivity.popularItems.length, list.getAdapter().getCount());
        for (int i = 0; i < StartActivity.popularItems.length; i++) {
            // One ArticleGroup per popular item, each holding that exact item first.
            assertSame(StartActivity.popularItems[i], ((ArticleGroup) list.getAdapter().getItem(i)).articles.get(0));
        }
        View row = list.getChildAt(1);
        assertEquals(StartActivity.popularItems[1].title, ((TextView) row.findViewById(R.id.titleLeft)).getText().toString());
        row.findViewById(R.id.parentLeft).performClick();
        driver.settle();
        // The row opens the same Article object, not an equal one, under viewArcFragment.
        assertSame(StartActivity.popularItems[1], opened(home, "viewArcFragment").getArticle());
    }

    @Test
    public void historyListsReadArticlesOpensOneAndDeletesAll() throws Exception {
        HomeActivity home = driver.home();
        // History is read from ArticleCache; 71 has no date, and 72 is added later.
        ArticleCache.getInstance().add(article("71", "Tin chưa có ngày", null));
        ArticleCache.getInstance().add(article("72", "Tin đã đọc", "2024-05-20 18:00:00"));
        tapMenuIcon(home);
        home.findViewById(R.id.menu_history).performClick();
        driver.settle();
        ListView list = list(home.getSupportFragmentManager().findFragmentByTag("listHistoryArcFragment"));
        // 72, added last, is expected first, with its date shown as 2024; 71, which has no date,
        // shows no date text.
        assertRows(list, "Tin đã đọc", "2024", "Tin chưa có ngày", "");
        list.performItemClick(list.getChildAt(0), 0, 0);
        driver.settle();
        // History rows open under viewSavedArcFragment, checked here by arcId.
        assertEquals("72", opened(home, "viewSavedArcFragment").getArticle().arcId);
        home.onBackPressed();
        driver.settle();

        // The title is empty, so the refresh control asks both lists: History's dialog is the first one
        HomeActivity.refreshIcon.performClick();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The second-to-last dialog shown is History's confirmation; the last one belongs to the
        // Saved list.
        AlertDialog confirm = (AlertDialog) dialogs.get(dialogs.size() - 2);
        assertEquals("Bạn có thật sự muốn xóa ?", shadowOf(confirm).getMessage().toString());
        ((AlertDialog) dialogs.get(dialogs.size() - 1)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Đã xóa tin !", ShadowToast.getTextOfLatestToast());
        // Deleting History also empties ArticleCache's saved list.
        assertTrue(ArticleCache.getInstance().getSavedArticles().isEmpty());
    }

    @Test
    public void savedListsSavedArticlesOpensOneDeletesAllAndEmptyShowsAToast() throws Exception {
        HomeActivity home = driver.home();
        tapMenuIcon(home);
        // The toast count is taken first: with savedArc unset, one more toast and no list fragment
        // are expected.
        int toasts = ShadowToast.shownToastCount();
        home.findViewById(R.id.menu_saved_row).performClick();
        driver.settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("listSavedArcFragment"));

        // savedArc is written directly as a JSON array, and commit makes it readable at once; 82
        // has no date.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("savedArc",
                "[{\"arcId\":\"81\",\"title\":\"Tin đã lưu\",\"date\":\"2024-05-19 07:00:00\"},"
                        + "{\"arcId\":\"82\",\"title\":\"Tin gợi ý\"}]").commit();
        // The menu is still open from the first tap, so two taps close it and open it again, and
        // the reopened menu counts 2.
        tapMenuIcon(home);
        tapMenuIcon(home);
        assertEquals("2", MenuFragment.countView.getText().toString());
        home.findViewById(R.id.menu_saved_row).performClick();
        driver.settle();
        ListView list = list(home.getSupportFragmentManager().findFragmentByTag("listSavedArcFragment"));
        // Saved rows keep the stored order; 81's date shows as 2024, and 82, which has no date,
        // shows Đề xuất in that column.
        assertRows(list, "Tin đã lưu", "2024", "Tin gợi ý", "Đề xuất");
        // Row 1 is clicked, which opens 82 under viewSavedArcFragment.
        list.performItemClick(list.getChildAt(1), 1, 1);
        driver.settle();
        assertEquals("82", opened(home, "viewSavedArcFragment").getArticle().arcId);
        home.onBackPressed();
        driver.settle();

        HomeActivity.refreshIcon.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bạn có thật sự muốn xóa ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Đã xóa tin !", ShadowToast.getTextOfLatestToast());
        // Deleting all removes the savedArc key, so the default null comes back rather than an
        // empty array.
        assertNull(PreferenceManager.getDefaultSharedPreferences(home).getString("savedArc", null));
    }

    @Test
    public void rewardDialogShowsPointsPrizesAndConfigAppsThatAddPoints() throws Exception {
        HomeActivity home = driver.home();
        View dialog = openReward();
        // Points start at 10 here, and the prize texts name 100, 200 and 1000 points.
        assertEquals("Tổng điểm hiện tại : 10", text(dialog, R.id.txttongdiem));
        assertEquals("Tổng điểm = 100 nhận được ngay thẻ cào 50k", text(dialog, R.id.txtmaso));
        assertEquals("Tổng điểm = 200 nhận được ngay thẻ cào 100k", text(dialog, R.id.txtmaso2));
        assertEquals("Tổng điểm = 1000 nhận được ngay thẻ cào 500k", text(dialog, R.id.txtmaso3));
        assertEquals(StartActivity.rewardLinkText, text(dialog, R.id.caunoithuong));
        // Each view opens a link with ACTION_VIEW: ungdung1 to ungdung3 use the top, middle and
        // bottom banner links, and the rest use the top one.
        int[] views = {R.id.ungdung1, R.id.ungdung2, R.id.ungdung3, R.id.caunoithuong, R.id.fragqua, R.id.btquago};
        String[] urls = {StartActivity.topBannerLink, StartActivity.middleBannerLink, StartActivity.bottomBannerLink,
                StartActivity.topBannerLink, StartActivity.topBannerLink, StartActivity.topBannerLink};
        // Points after each click rise by 3 for each of the first four, 10 → 13 → 16 → 19 → 22,
        // then stay the same for fragqua and btquago.
        String[] points = {"13", "16", "19", "22", "22", "22"};
        for (int i = 0; i < views.length; i++) {
            dialog.findViewById(views[i]).performClick();
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
            assertEquals(points[i], AppUtils.getPref(home, "diem"));
        }
        assertTrue(urls[0].startsWith("https://portal.example/"));

        // Non-numeric points are shown as stored and get nothing added
        dialog.findViewById(R.id.imgclosef).performClick();
        driver.settle();
        assertFalse(RewardDialogFragment.instance.isAdded());
        // With abc stored, the shown text keeps it, the link still opens and the pref is left as
        // abc.
        AppUtils.setPref(home, "diem", "abc");
        dialog = openReward();
        assertEquals("Tổng điểm hiện tại : abc", text(dialog, R.id.txttongdiem));
        dialog.findViewById(R.id.ungdung1).performClick();
        assertEquals(StartActivity.topBannerLink, shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals("abc", AppUtils.getPref(home, "diem"));

        // a dialog made later does not keep the shown one from closing
        RewardDialogFragment shown = RewardDialogFragment.instance;
        // newInstance replaces the static instance; the close click on the shown dialog's view
        // must still remove the shown fragment.
        RewardDialogFragment.newInstance();
        dialog.findViewById(R.id.imgclosef).performClick();
        driver.settle();
        assertFalse(shown.isAdded());
    }

    @Test
    public void rewardDialogWithoutConfigAppsOpensThisAppsStorePage() throws Exception {
        // With this appvn.txt, ungdung1 and caunoithuong start nothing, fragqua and btquago open
        // the app's store page, and the points stay at 10.
        server.replace("appvn.txt", "\nTin Nhanh\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
        HomeActivity home = driver.home();
        View dialog = openReward();
        dialog.findViewById(R.id.ungdung1).performClick();
        dialog.findViewById(R.id.caunoithuong).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        for (int id : new int[]{R.id.fragqua, R.id.btquago}) {
            dialog.findViewById(id).performClick();
            assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        }
        assertEquals("Tổng điểm hiện tại : 10", text(dialog, R.id.txttongdiem));
    }

    /**
     * Returns the view of the static RewardDialogFragment.instance after checking that its dialog
     * is showing.
     */
    private View openReward() throws InterruptedException {
        HomeActivity.iconHome.performClick();
        driver.settle();
        assertTrue(RewardDialogFragment.instance.getDialog().isShowing());
        return RewardDialogFragment.instance.getView();
    }

    /**
     * x is a fraction of the view's width, so the tap lands in the same slot at any density. DOWN
     * and UP share one time and point, making a tap with no movement.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * view.getWidth(), view.getHeight() / 2f, 0));
        }
    }

    /**
     * Clicks every ImageButton on the toolbar, which here is the navigation icon that toggles the
     * side menu, then settles.
     */
    private void tapMenuIcon(HomeActivity home) throws InterruptedException {
        Toolbar toolbar = home.findViewById(R.id.toolbutton);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        driver.settle();
    }

    private static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.listArticles);
    }

    private static ArticleFragment2 opened(HomeActivity home, String tag) {
        return (ArticleFragment2) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Arguments come as title and date pairs, so the expected row count is half their number. Row
     * i / 2 must be laid out, since getChildAt reads only the views on screen.
     */
    private static void assertRows(ListView list, String... titlesAndDates) {
        assertEquals(titlesAndDates.length / 2, list.getAdapter().getCount());
        for (int i = 0; i < titlesAndDates.length; i += 2) {
            View row = list.getChildAt(i / 2);
            assertEquals(titlesAndDates[i], text(row, R.id.savedTitle));
            assertEquals(titlesAndDates[i + 1], text(row, R.id.savedDate));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Only arcId, title and date are set; every other field keeps Article's default.
     */
    private static Article article(String arcId, String title, String date) {
        Article article = new Article();
        article.arcId = arcId;
        article.title = title;
        article.date = date;
        return article;
    }
}
