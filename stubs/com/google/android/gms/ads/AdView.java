// Stand-in for Google Mobile Ads' AdView (not served here): a plain FrameLayout that never shows an
// ad. loadAd reports onAdFailedToLoad (no fill) to the listener at once, so the code's fallbacks
// (empty banner containers, fallback images) show.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        // Nothing to size: no ad is shown.
    }

    public void setAdUnitId(String adUnitId) {
        // No ad unit is asked for: no ad is served here.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The listener runs inside this call here; the real AdView loads asynchronously and reports
     * later.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }
}
