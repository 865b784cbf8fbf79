/*
 * Builds a native ad card in code and fills it from AdMob. The constructor lays out a headline,
 * body and button inside a NativeAdView and registers each one as that ad's asset view, then
 * starts a single load. showAd writes the ad's texts, binds the ad to the view and reveals the
 * card. A tap on the ad records its time through RmSave. The loaded ad is kept until the view
 * leaves the window, where it is destroyed.
 */
package com.zalvabex.ilock.lockios.rm.nativenew;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.TextB;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.rm.utils.RmSave;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * A native ad card of the settings page: headline, text and action button on a rounded white
 * group. It stays GONE until an ad has loaded, so a missing ad leaves no gap.
 */
public class ViewNative extends FrameLayout {

    /**
     * Every text view sits inside this NativeAdView and is registered on it, which is how the SDK
     * ties taps on those views to the ad.
     */
    private final NativeAdView nativeAdView;
    private final TextB tvHeadline;
    private final TextM tvBody, tvAction;
    private NativeAd nativeAd;

    public ViewNative(Context context) {
        super(context);
        setVisibility(GONE);
        int w = OtherUtils.getWidthScreen(context);
        // Padding unit of w/25, 43 px at 1080; half of it (21 px) also spaces the button below the
        // body.
        int pa = w / 25;
        setBackground(OtherUtils.bgIcon(Color.WHITE, getResources().getDimension(R.dimen.border_layout_setting)));

        nativeAdView = new NativeAdView(context);
        addView(nativeAdView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(pa, pa, pa, pa);
        nativeAdView.addView(ll, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        tvHeadline = new TextB(context);
        tvHeadline.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 4f / 100);
        tvHeadline.setTextColor(Color.BLACK);
        tvHeadline.setSingleLine();
        tvHeadline.setEllipsize(TextUtils.TruncateAt.END);
        ll.addView(tvHeadline, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nativeAdView.setHeadlineView(tvHeadline);

        tvBody = new TextM(context);
        tvBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 3.4f / 100);
        tvBody.setTextColor(Color.GRAY);
        tvBody.setMaxLines(2);
        tvBody.setEllipsize(TextUtils.TruncateAt.END);
        ll.addView(tvBody, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nativeAdView.setBodyView(tvBody);

        tvAction = new TextM(context);
        tvAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 3.7f / 100);
        tvAction.setTextColor(Color.WHITE);
        tvAction.setGravity(Gravity.CENTER);
        tvAction.setBackground(OtherUtils.bgIcon(Color.parseColor("#007aff"), w / 40f));
        // The button is w/9 tall, 120 px at 1080, and spans the full inner width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w / 9);
        params.setMargins(0, pa / 2, 0, 0);
        ll.addView(tvAction, params);
        nativeAdView.setCallToActionView(tvAction);

        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.ads_native))
                .forNativeAd(this::showAd)
                // Without an ad the view simply stays GONE.
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        RmSave.putTimeAdsClick(getContext());
                    }
                })
                .build();
        // Each constructed card makes exactly one request; nothing here retries after a failure.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void showAd(NativeAd ad) {
        nativeAd = ad;
        tvHeadline.setText(ad.getHeadline());
        tvBody.setText(ad.getBody());
        tvAction.setText(ad.getCallToAction());
        // The texts are set before binding and the card is shown last, so it never appears with
        // empty fields.
        nativeAdView.setNativeAd(ad);
        setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroying frees the ad's resources; clearing the field stops a second detach from
        // destroying the same ad again.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
