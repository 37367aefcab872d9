// Stand-in for Google Mobile Ads' AdRequest (not served here): a request the stand-in AdView and
// AdLoader take and answer with "no fill".
package com.google.android.gms.ads;

public final class AdRequest {

    /** The code passed to AdListener.onAdFailedToLoad: the request got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            // No ad is served here, so there is no ad content to restrict.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
