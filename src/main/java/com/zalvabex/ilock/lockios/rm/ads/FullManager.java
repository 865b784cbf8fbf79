/*
 * Loads and shows one interstitial ad, trying AdMob and IronSource in an order set by googleFirst
 * and falling back to the other network when the first fails. One shared instance holds the loaded
 * AdMob ad, the load time, a busy flag and the latest load and show listeners. Every SDK callback
 * becomes a Handler message numbered 1 to 7, and the Handler then calls the listener. Callers load
 * first, then show while isAdAvailable still passes its age check.
 */
package com.zalvabex.ilock.lockios.rm.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.rm.itf.LoadAdsListen;
import com.zalvabex.ilock.lockios.rm.itf.ShowAdsListen;
import com.zalvabex.ilock.lockios.rm.utils.RmUtils;

import java.util.Date;

public class FullManager {

    // true thì load google trước, lỗi mới load ircAds
    private boolean googleFirst;
    /**
     * Set while a load chain runs and cleared only in loadComplete, so repeat loadAds calls start
     * nothing new until a success or final failure arrives.
     */
    private boolean isLoading = false;
    /**
     * Kept only during a load so that an IronSource failure can still fall back to AdMob. It is
     * dropped in loadComplete.
     */
    private Context context;

    private LoadAdsListen loadAdsListen;
    private ShowAdsListen showAdsListen;

    /**
     * Shared by both networks and stamped on every successful load. It stays 0 until the first
     * one.
     */
    private long loadTime = 0;

    private static FullManager instance;
    /**
     * Package-visible so FullScreenCallback can clear it after the ad is dismissed.
     */
    InterstitialAd interstitialAd;

    public static FullManager getInstance() {
        if (instance == null)
            instance = new FullManager();
        return instance;
    }

    public void loadAds(Context context, LoadAdsListen loadAdsListen) {
        this.loadAdsListen = loadAdsListen;
        // A usable ad is kept instead of loading another.
        if (isAdAvailable()) {
            // Goes through the Handler queue, so the listener is called later rather than inside
            // this call.
            handler.sendEmptyMessage(1);
            return;
        }
        // A running load reports to the listener just set.
        if (isLoading) return;
        isLoading = true;
        this.context = context;
        // googleFirst defaults to false, so IronSource is tried first unless it is set.
        if (googleFirst) loadGoogleAds(context);
        else loadIrcAds();
    }

    // AdRequestCallBack admob
    private final InterstitialAdLoadCallback listenAdmob = new InterstitialAdLoadCallback() {

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            FullManager.this.interstitialAd = interstitialAd;
            interstitialAd.setFullScreenContentCallback(new FullScreenCallback(FullManager.this));
            FullManager.this.loadTime = new Date().getTime();
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // With Google first, IronSource is the fallback. Otherwise IronSource has already
            // failed, and the chain ends with a load error.
            if (googleFirst) loadIrcAds();
            else handler.sendEmptyMessage(2);
        }
    };

    // AdRequestCallBack ircAds
    private final InterstitialListener loadIrcCallback = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            FullManager.this.loadTime = new Date().getTime();
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            // With Google first, this failure is the last step. Otherwise AdMob is tried next,
            // which needs the context saved by loadAds.
            if (googleFirst) {
                handler.sendEmptyMessage(2);
            } else {
                if (context != null) loadGoogleAds(context);
                else handler.sendEmptyMessage(2);
            }
        }

        // The same listener also relays IronSource show events, as messages 5, 6, 4 and 7.
        @Override
        public void onInterstitialAdOpened() {
            handler.sendEmptyMessage(5);
        }

        @Override
        public void onInterstitialAdClosed() {
            handler.sendEmptyMessage(6);
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            handler.sendEmptyMessage(4);
        }

        @Override
        public void onInterstitialAdClicked() {
            handler.sendEmptyMessage(7);
        }
    };

    // tiên hành load google Ads
    private void loadGoogleAds(Context context) {
        InterstitialAd.load(context, context.getString(R.string.ads_full), new AdRequest.Builder().build(), listenAdmob);
    }


    // tiến hành load ircAds
    private void loadIrcAds() {
        // An IronSource ad that is already ready is reported at once, without a new request.
        if (IronSource.isInterstitialReady()) {
            handler.sendEmptyMessage(1);
        } else {
            IronSource.setInterstitialListener(loadIrcCallback);
            IronSource.loadInterstitial();
        }
    }

    // hoàn tất các việc sau khi load ads
    private void loadComplete(boolean isLoaded) {
        isLoading = false;
        if (context != null)
            context = null;

        if (loadAdsListen != null)
            if (isLoaded) loadAdsListen.onLoaded();
            else loadAdsListen.onLoadError();
    }

    public void showAds(Activity activity, ShowAdsListen showAdsListen) {
        this.showAdsListen = showAdsListen;
        // A missing or expired ad is reported as message 3, and nothing is shown.
        if (!isAdAvailable()) {
            handler.sendEmptyMessage(3);
            return;
        }
        // AdMob's ad goes first when both networks hold one.
        if (interstitialAd != null) interstitialAd.show(activity);
        else IronSource.showInterstitial();
    }

    // có quảng cáo và được load trong vòng 1 giờ
    public boolean isAdAvailable() {
        // Either network's ad counts, but the age test uses the single shared loadTime, with 1
        // passed to RmUtils as the hour limit.
        return (interstitialAd != null || IronSource.isInterstitialReady()) &&
                RmUtils.wasLoadTimeLessThanNHoursAgo(loadTime, 1);
    }

    /**
     * Built together with the instance, so it uses the looper of the thread that first calls
     * getInstance. The messages mean: 1 load done, 2 load failed, 3 no ad, 4 show error, 5 shown,
     * 6 closed, 7 clicked.
     */
    final Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case 1:
                loadComplete(true);
                break;
            case 2:
                loadComplete(false);
                break;
            case 3:
                if (showAdsListen != null)
                    showAdsListen.onAdsIsNull();
                break;
            case 4:
                if (showAdsListen != null)
                    showAdsListen.onShowError();
                break;
            case 5:
                if (showAdsListen != null)
                    showAdsListen.onShowed();
                break;
            case 6:
                if (showAdsListen != null)
                    showAdsListen.onCloseAds();
                break;
            case 7:
                if (showAdsListen != null)
                    showAdsListen.onClickAds();
                break;
        }
        return true;
    });

    /**
     * IronSource needs the host activity's resume and pause forwarded through these two methods.
     */
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }
}
