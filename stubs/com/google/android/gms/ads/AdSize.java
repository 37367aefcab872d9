// Stand-in for Google Mobile Ads' AdSize (not served here): only SMART_BANNER, a banner as wide as
// the screen.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    /**
     * Holds no width or height here, unlike the real AdSize.
     */
    private AdSize() {
    }
}
