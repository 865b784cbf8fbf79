package com.zalvabex.ilock.lockios.rm.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Maps AdMob full-screen events onto the same handler codes as the IronSource listener, so
 * showAdsListen sees the same events from either network.
 */
class FullScreenCallback extends FullScreenContentCallback {

    final FullManager fullManager;

    FullScreenCallback(FullManager fullManager) {
        super();
        this.fullManager = fullManager;
    }

    // Called when fullscreen content failed to show.
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        fullManager.handler.sendEmptyMessage(4);
    }

    // Called when fullscreen content is shown.
    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        fullManager.handler.sendEmptyMessage(5);
    }

    // Called when fullscreen content is dismissed.
    @Override
    public void onAdDismissedFullScreenContent() {
        // Set the reference to null so you don't show it a second time.
        super.onAdDismissedFullScreenContent();
        // Cleared before code 6 is posted, so isAdAvailable no longer counts this AdMob ad when
        // onCloseAds runs.
        fullManager.interstitialAd = null;
        fullManager.handler.sendEmptyMessage(6);
    }

    // Called when the ad is clicked.
    @Override
    public void onAdClicked() {
        super.onAdClicked();
        fullManager.handler.sendEmptyMessage(7);
    }
}
