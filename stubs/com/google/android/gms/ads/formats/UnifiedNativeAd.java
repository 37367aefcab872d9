// Stand-in for Google Mobile Ads' UnifiedNativeAd (not served here): the type of a native ad and of
// its loaded-listener. No native ad is served here, so none is ever made.
package com.google.android.gms.ads.formats;

/**
 * Has no ad content getters here, unlike the real native ad.
 */
public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
