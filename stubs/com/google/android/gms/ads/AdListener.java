// Stand-in for Google Mobile Ads' AdListener (not served here): the callbacks an AdView or AdLoader
// reports to. No ad is served here, so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

/**
 * Only two of the real AdListener's callbacks exist here; onAdOpened, onAdClosed and the others
 * are absent.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
