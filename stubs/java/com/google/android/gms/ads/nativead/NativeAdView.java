// Stand-in for the Google Mobile Ads SDK, not the real library: only the members this app calls.
// Every load answers "no ad" through its failure callback.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame holding a native ad's views; the SDK uses the registered views for clicks and
 * impressions.
 */
public class NativeAdView extends FrameLayout {

    private View headlineView, bodyView, callToActionView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
