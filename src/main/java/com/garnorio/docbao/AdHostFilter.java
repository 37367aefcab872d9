/*
 * Blocks a request when its host, or any parent domain of that host, appears in a list read line
 * by line from an app asset into a static set. preload starts that read on a background task and
 * returns at once, so isBlocked finds no match for a host until the read has added it. isBlocked
 * takes the host from the URL and hands it to matchesDomain, which walks up the domain labels.
 * emptyWebResponse builds a zero-byte response to hand back in place of a blocked resource.
 */
package com.garnorio.docbao;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import okio.BufferedSource;
import okio.Okio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.HttpUrl;

public class AdHostFilter {
    /**
     * Filled only by loadBlocklist, which stores each asset line exactly as read with no trimming
     * or lowercasing, so a host matches only an identical string.
     */
    private static final Set<String> blockedHosts = new HashSet<>();
    private static final String blocklistAsset = "pgl.yoyo.org.txt";

    public static void preload(Context context) {
        // the blocklist is read from the assets in background
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A failure to open or read the asset is swallowed, and any lines added before
                    // it stay in the set.
                    loadBlocklist(context);
                } catch (IOException ignored) {
                }
                return null;
            }
        };
        task.execute();
    }

    @WorkerThread
    private static void loadBlocklist(Context context) throws IOException {
        InputStream inputStream = context.getAssets().open(blocklistAsset);
        BufferedSource source = Okio.buffer(Okio.source(inputStream));
        for (String line = source.readUtf8Line(); line != null; line = source.readUtf8Line()) {
            blockedHosts.add(line);
        }
        source.close();
        inputStream.close();
    }

    /**
     * A URL that HttpUrl cannot parse gets an empty host, which matchesDomain reports as not
     * blocked.
     */
    public static boolean isBlocked(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        String host = parsed != null ? parsed.host() : "";
        return matchesDomain(host);
    }

    /**
     * Tries the whole host, then drops one leading label at a time: "a.b.example.com" checks
     * itself, "b.example.com" and "example.com", then stops at "com", because a host with no dot
     * is never looked up.
     */
    private static boolean matchesDomain(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        boolean blocked = false;
        int dotIndex = host.indexOf(".");
        if (dotIndex >= 0) {
            blocked = blockedHosts.contains(host);
            if (!blocked) {
                String remainder = host.substring(dotIndex + 1);
                // Stops at a trailing dot: for "example." the remainder would be empty.
                if (dotIndex + 1  < host.length()) {
                    blocked = matchesDomain(remainder);
                }
            }
        }
        return blocked;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static WebResourceResponse emptyWebResponse() {
        // The body is an empty byte array, so the page gets a valid response with no content.
        return new WebResourceResponse("text/plain", "utf-8",
                new ByteArrayInputStream("".getBytes()));
    }
}
