// Stand-in for Google Mobile Ads' MobileAds (not served here): initialisation has nothing to set up,
// as no ad is served here.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Does nothing here; the real call starts the Mobile Ads SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
