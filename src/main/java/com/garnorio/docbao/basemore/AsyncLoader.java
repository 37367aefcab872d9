/*
 * Subclasses supply only parse(). doInBackground runs fetch and parse off the UI thread and turns
 * every exception into a null result. onPostExecute, back on the UI thread, maps null to onError
 * and anything else to onSuccess. fetch is public and static, so it can also serve as a blocking
 * GET off the UI thread. Each instance runs once, since an AsyncTask can only be executed once.
 */
package com.garnorio.docbao.basemore;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Base of the loaders: GETs url on a background thread, turns the body into the result with
 * parse(), and hands it to the callback on the UI thread: onSuccess(result) for a non-null
 * result, onError() for null or any failure. Start with load() (or the inherited execute()).
 */
public abstract class AsyncLoader extends AsyncTask<Void, Void, Object> {

    public interface Callback {
        void onSuccess(Object result);

        void onError();
    }

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;
    private static final int MAX_REDIRECTS = 5;

    protected final String tag;
    protected final String url;
    private final Callback callback;

    public AsyncLoader(String tag, String url, Callback callback) {
        this.tag = tag;
        this.url = url;
        this.callback = callback;
    }

    public void load() {
        // Runs on the shared thread pool, so several loaders fetch at once instead of waiting in
        // AsyncTask's default serial queue.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Turns the response body into the result; null means there is none. */
    protected abstract Object parse(String body) throws Exception;

    @Override
    protected Object doInBackground(Void... params) {
        try {
            return parse(fetch(url));
        } catch (Exception e) {
            // Logged under the subclass's tag; parse errors end up here as well as network ones.
            Log.w(tag, "load failed: " + url + " : " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onError();
        }
    }

    /**
     * Body of a GET on address, read as UTF-8. Redirects are followed, also between http and
     * https; a status of 400 or more throws IOException. Characters outside ASCII in the address
     * are sent percent-encoded as UTF-8.
     */
    public static String fetch(String address) throws IOException {
        try {
            // Text that a URI does not allow, such as a space, throws here and goes on unchanged
            // to new URL.
            address = new URI(address).toASCIIString();
        } catch (URISyntaxException e) {
            // not a strict URI: sent as it is
        }
        URL location = new URL(address);
        // i runs from 0 to MAX_REDIRECTS, so there are at most six requests: the first plus five
        // redirects. A sixth redirect ends the loop and throws below.
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) location.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Redirects are followed by hand because HttpURLConnection does not itself follow one
            // that changes the protocol.
            connection.setInstanceFollowRedirects(false);
            try {
                int code = connection.getResponseCode();
                String next = connection.getHeaderField("Location");
                // A 3xx without Location is not followed; being below 400, it has its body
                // returned.
                if (code >= 300 && code < 400 && next != null) {
                    // Location is resolved against the current URL, so a relative "/next" keeps
                    // the current scheme and host.
                    location = new URL(location, next);
                    continue;
                }
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + location);
                }
                // The body is read to the end before the finally block disconnects.
                return readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
        throw new IOException("too many redirects for " + address);
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps a multi-byte UTF-8 character whole even when it spans
            // two 8192-byte reads.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
