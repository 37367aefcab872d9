// Stand-in for Firebase App Indexing's Actions builder (not served here): newView makes a "view"
// Action keeping the page URL.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public final class Actions {

    private Actions() {
    }

    /**
     * The name is ignored here; the real view action keeps it.
     */
    public static Action newView(String name, final String url) {
        return new Action() {
            @Override
            public String getUrl() {
                return url;
            }
        };
    }
}
