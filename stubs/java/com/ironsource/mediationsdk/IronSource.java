// Stand-in for the IronSource mediation SDK, not the real library: only the members this app
// calls. Every interstitial load fails and no interstitial is ever ready.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {

    public enum AD_UNIT {INTERSTITIAL}

    private static InterstitialListener interstitialListener;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    // answers "failed" on the main thread, as the SDK answers asynchronously
    public static void loadInterstitial() {
        InterstitialListener listener = interstitialListener;
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialAdLoadFailed(
                    new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show")));
    }

    public static void showInterstitial() {
        InterstitialListener listener = interstitialListener;
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialAdShowFailed(
                    new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show")));
    }
}
