// Stand-in for Firebase App Indexing's AndroidAppUri (not served here): reads an
// android-app://<package>/<scheme>/<host>/<path...> referrer: the package, and the deep link it
// carries (<scheme>://<host>/<path...>), null when it carries none.
package com.google.firebase.appindexing;

import android.net.Uri;

import java.util.List;

public final class AndroidAppUri {

    private final Uri uri;

    private AndroidAppUri(Uri uri) {
        this.uri = uri;
    }

    public static AndroidAppUri newAndroidAppUri(Uri uri) {
        // Any URI is accepted here; the real method throws IllegalArgumentException when the
        // scheme is not android-app.
        return new AndroidAppUri(uri);
    }

    public String getPackageName() {
        return uri.getHost();
    }

    public Uri getDeepLinkUri() {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder().scheme(segments.get(0));
        if (segments.size() > 1) {
            builder.authority(segments.get(1));
            for (int i = 2; i < segments.size(); i++) {
                builder.appendPath(segments.get(i));
            }
        }
        builder.encodedQuery(uri.getEncodedQuery());
        builder.encodedFragment(uri.getEncodedFragment());
        return builder.build();
    }
}
