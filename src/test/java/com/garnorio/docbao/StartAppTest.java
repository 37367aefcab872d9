/*
 * Runs the app's start path end to end under Robolectric and checks the news list against the
 * served data. AppDriver supplies the launcher intent and runs the splash to get the hand-off
 * intent. HomeActivity is then built from that intent alone, and the rows of pager index 0 are
 * read from its ListView adapter as plain titles. The expected order is rebuilt from articles.json
 * and the header line of appvn.txt in the folder NewsServerRule.dataFolder names, and the titles
 * must follow it as an ordered subsequence.
 */
package com.garnorio.docbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garnorio.docbao.model.ArticleGroup;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the app launched as its host does, from the launcher intent, against the news server
 * stand-in (data folder from -Dnews.data). StartActivity runs until its hand-off, HomeActivity is built from the
 * hand-off intent, and the test prints the activity reached and the titles of the news list (pager page 0), saves
 * a PNG of the screen to target/start-app.png and checks that the titles come from the data folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartAppTest {

    /**
     * JUnit makes a new test instance, and so a new rule, for each test method.
     */
    @Rule
    public final NewsServerRule server = new NewsServerRule();

    @Test
    public void launcherStartReachesHomeAndListsTheNews() throws Exception {
        Intent launcher = AppDriver.launcherIntent();
        assertNotNull("no launcher activity", launcher);
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());

        AppDriver driver = new AppDriver();
        // splash runs StartActivity from the launcher intent and gives back the intent it hands
        // off with; the home below is built only from that intent.
        Intent handOff = driver.splash(launcher);
        System.out.println("hand-off: " + handOff);
        assertEquals(HomeActivity.class.getName(), handOff.getComponent().getClassName());

        // setup() takes the activity through create, start, resume and visible, so its pager and
        // fragments exist before settle runs.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, handOff).setup().get();
        driver.settle();
        System.out.println("activity reached: " + home.getClass().getName());

        Fragment page0 = AppDriver.page(home, 0);
        assertNotNull("no news page in the pager", page0);
        ListView list = page0.getView().findViewById(R.id.listArticles);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is an ArticleGroup and only its first article's title is used, so
            // a group with no articles would throw here; Html.fromHtml turns markup and entities
            // into shown text, e.g. "A &amp; B" becomes "A & B".
            titles.add(Html.fromHtml(((ArticleGroup) adapter.getItem(i)).articles.get(0).title).toString());
        }
        System.out.println("news list (" + page0.getClass().getSimpleName() + ", " + titles.size() + " rows):");
        for (String title : titles) {
            System.out.println("  " + title);
        }
        // The PNG is written only to be looked at; nothing below reads it.
        System.out.println("screen: " + screenshot(home, new File("target", "start-app.png")).getAbsolutePath());

        // every row is an article of the data folder, newest first, or the header article of its config
        File data = NewsServerRule.dataFolder();
        List<JsonObject> articles = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(read(new File(data, "articles.json"))).getAsJsonArray()) {
            articles.add(element.getAsJsonObject());
        }
        // Dates are compared as strings, newest first, which matches time order only for
        // fixed-width forms such as "2024-05-21 08:00:00".
        articles.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        String[] config = read(new File(data, "appvn.txt")).split("\n");
        // The header counts only when appvn.txt has a second line with at least six "@@@" fields;
        // its first field is the title, e.g. "T@@@a@@@b@@@c@@@d@@@e" gives "T". Otherwise header
        // is null and no title equals it.
        String header = config.length > 1 && config[1].split("@@@").length >= 6 ? config[1].split("@@@")[0] : null;
        // next only moves forward, so the titles must be an ordered subsequence of the sorted
        // articles: with articles A, B, C, titles A, C pass (next goes to 1, skips B to 2, then
        // 3), while C, A fail because A is not found after C.
        int next = 0;
        for (String title : titles) {
            if (title.equals(header)) {
                continue;
            }
            while (next < articles.size() && !title.equals(articles.get(next).get("title").getAsString())) {
                next++;
            }
            assertTrue("not from " + data + " (or out of order): " + title, next < articles.size());
            next++;
        }
        // The header row is not counted; with 10 articles all 10 must show, with 40 at least 16.
        int shown = titles.size() - (titles.contains(header) ? 1 : 0);
        assertTrue("only " + shown + " news rows", shown >= Math.min(16, articles.size()));
    }

    /**
     * Lays the whole window out at display size with EXACTLY specs and draws it into an ARGB_8888
     * bitmap; with the w360dp-h720dp-xhdpi qualifiers (density 2) that is 720 by 1440 pixels, and
     * the NATIVE graphics mode on the class makes the drawing produce real pixels.
     */
    private static File screenshot(HomeActivity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // mkdirs makes the folder if it is missing; PNG is lossless, so the quality of 100 is
        // ignored.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Reads the whole file at once and decodes it as UTF-8.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
