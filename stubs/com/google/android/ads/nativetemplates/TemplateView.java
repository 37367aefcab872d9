// Stand-in for Google's native-ads template view (com.google.android.ads.nativetemplates, not served
// here): a plain FrameLayout slot (inflated from layouts, no custom attributes) for a native ad.
// No native ad is served here, so the code fills it with its fallback image.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {

    /**
     * The attrs reach only FrameLayout here; the real TemplateView reads its template type from
     * them and inflates that ad layout, so this stub has no children.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // Never reached: no native ad is served here, so the loader never hands one in.
    }
}
