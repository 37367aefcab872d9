/*
 * Runs the real app flow under Robolectric with a paused main looper. step() pairs a short real
 * sleep, which lets AsyncTask pool threads finish, with a run of the main looper that delivers
 * their posted results. settle() repeats step() until both sides stay quiet, and splash() and
 * home() build the activities the way the launcher would. The driver keeps a running total of the
 * looper time it has moved, so the total never passes MAX_CLOCK_MS.
 */
package com.garnorio.docbao;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app as its host does: the launcher intent, the splash until its hand-off, the home pager. Background
 * work runs on real threads and its results wait on the paused main looper, so the driver steps both. The main
 * looper's clock moves at most MAX_CLOCK_MS in all: StartActivity's 35 s watchdog would end the JVM.
 */
public class AppDriver {

    /**
     * Cap on the main-looper time moved by step(): 80 steps of STEP_MS.
     */
    private static final long MAX_CLOCK_MS = 8000;
    private static final long STEP_MS = 100;

    /**
     * Looper time moved so far by this driver's own steps.
     */
    private long clockMoved;

    /** The launcher intent of the app, as the host builds it. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Launches StartActivity (with the given intent) and steps until it starts another activity; returns that intent. */
    public Intent splash(Intent launch) throws InterruptedException {
        // setup() runs create, start and resume, so the splash starts its own work here.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent handOff = null;
        // Real time, not looper time: each step sleeps, so this bounds the loop to about 30 s of
        // wall clock.
        long deadline = System.currentTimeMillis() + 30000;
        while (handOff == null && System.currentTimeMillis() < deadline) {
            step();
            // Returns the next intent the activity started and removes it, so each hand-off is
            // seen once.
            handOff = shadowOf(start).getNextStartedActivity();
        }
        assertNotNull("StartActivity handed off to nothing within 30 s", handOff);
        settle();
        return handOff;
    }

    /** The app's own path to the home screen: launcher intent, splash, then HomeActivity built from the hand-off. */
    public HomeActivity home() throws InterruptedException {
        // Built from the intent the splash handed off, so HomeActivity gets its extras exactly as
        // the splash set them.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, splash(launcherIntent())).setup().get();
        settle();
        return home;
    }

    /** The fragment of the home pager's page i. */
    public static Fragment page(HomeActivity home, int i) {
        // FragmentPagerAdapter's tag for a page fragment: the switcher prefix, the pager's id and
        // the page index.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_horizontal_ntb + ":" + i);
    }

    /** One small step: a short real wait for the background threads, then the main looper, its clock capped. */
    public void step() throws InterruptedException {
        Thread.sleep(50);
        if (clockMoved + STEP_MS <= MAX_CLOCK_MS) {
            // Moves the clock 100 ms and runs whatever falls due. Once 8000 ms are used up, idle()
            // runs only what is due now without moving the clock, so later timers such as the
            // watchdog never fire.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            clockMoved += STEP_MS;
        } else {
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Steps until the AsyncTask pool and the main looper have had nothing to do for a while (20 s at most). */
    public void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < deadline) {
            step();
            // Ten quiet steps in a row are needed, about half a second of real sleep, and any busy
            // step resets the count. Reaching the 20 s deadline simply returns without failing.
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }
}
