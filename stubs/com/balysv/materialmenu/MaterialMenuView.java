// Stand-in for material-menu's MaterialMenuView (not served here). The app uses only two statics that
// it keeps in this class: contentBaseUrl, the base URL of the article-content service (used
// as contentBaseUrl + "/get_noi_dung_tin_new?arcid=" + id), held here as a placeholder on the stand-in
// news host; and decode(String), which decodes a hidden string: no decoder is written here, so it
// returns its argument unchanged.
package com.balysv.materialmenu;

/**
 * The library's MaterialMenuView is a View; this stub cannot be made.
 */
public final class MaterialMenuView {

    /** Base URL of the article-content service, without a trailing slash. */
    public static String contentBaseUrl = "http://news.example";

    private MaterialMenuView() {
    }

    public static String decode(String hidden) {
        return hidden;
    }
}
