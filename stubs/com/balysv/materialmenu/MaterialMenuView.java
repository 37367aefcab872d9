// Stand-in for material-menu's MaterialMenuView (not served here). The app uses only two statics that
// obfuscation folded into this class: b, the base URL of the article-content service (used as
// b + "/get_noi_dung_tin_new?arcid=" + id), held here as a placeholder on the stand-in news host;
// and a(String), which decodes a hidden string: no decoder is written here, so it returns its
// argument unchanged.
package com.balysv.materialmenu;

public final class MaterialMenuView {

    /** Base URL of the article-content service, without a trailing slash. */
    public static String b = "http://news.example";

    private MaterialMenuView() {
    }

    public static String a(String hidden) {
        return hidden;
    }
}
