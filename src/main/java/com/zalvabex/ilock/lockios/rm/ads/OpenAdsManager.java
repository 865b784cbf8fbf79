package com.zalvabex.ilock.lockios.rm.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ironsource.mediationsdk.IronSource;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.rm.itf.LoadAdsListen;
import com.zalvabex.ilock.lockios.rm.itf.ShowAdsListen;
import com.zalvabex.ilock.lockios.rm.utils.RmUtils;

import java.util.Date;

/**
 * Loads and shows the AdMob app-open ad of the splash. Results reach listeners as the same handler
 * codes as FullManager: 1 loaded, 2 load failed, 3 no ad, 4 show failed, 5 shown, 6 closed, 7
 * clicked.
 */
public class OpenAdsManager {

    private boolean isLoading = false;

    private LoadAdsListen loadAdsListen;
    private ShowAdsListen showAdsListen;

    private long loadTime = 0;

    private static OpenAdsManager instance;
    private AppOpenAd appOpenAd;

    /**
     * Lazy creation has no locking, so call this from one thread.
     */
    public static OpenAdsManager getInstance() {
        if (instance == null)
            instance = new OpenAdsManager();
        return instance;
    }

    public void loadAds(Context context, LoadAdsListen loadAdsListen) {
        this.loadAdsListen = loadAdsListen;
        // A usable ad is kept instead of loading another.
        if (isAdAvailable()) {
            handler.sendEmptyMessage(1);
            return;
        }
        // A running load reports to the listener just set.
        if (isLoading) return;
        isLoading = true;
        AppOpenAd.load(context, context.getString(R.string.ads_open), new AdRequest.Builder().build(), loadCallback);
    }

    private final AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        @Override
        public void onAdLoaded(AppOpenAd ad) {
            super.onAdLoaded(ad);
            appOpenAd = ad;
            loadTime = new Date().getTime();
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            handler.sendEmptyMessage(2);
        }
    };

    private final FullScreenContentCallback showCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            appOpenAd = null;
            handler.sendEmptyMessage(4);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            handler.sendEmptyMessage(5);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // An app-open ad is shown once.
            appOpenAd = null;
            handler.sendEmptyMessage(6);
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            handler.sendEmptyMessage(7);
        }
    };

    public void showAds(Activity activity, ShowAdsListen showAdsListen) {
        this.showAdsListen = showAdsListen;
        if (!isAdAvailable()) {
            handler.sendEmptyMessage(3);
            return;
        }
        appOpenAd.setFullScreenContentCallback(showCallback);
        appOpenAd.show(activity);
    }

    // an ad loaded within the last four hours (app-open ads expire after that)
    public boolean isAdAvailable() {
        return appOpenAd != null && RmUtils.wasLoadTimeLessThanNHoursAgo(loadTime, 4);
    }

    /**
     * Built with the looper of the thread that first calls getInstance, so listener callbacks run
     * on that thread.
     */
    private final Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case 1:
            case 2:
                isLoading = false;
                if (loadAdsListen != null)
                    if (msg.what == 1) loadAdsListen.onLoaded();
                    else loadAdsListen.onLoadError();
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
     * The splash forwards its lifecycle here; IronSource, set up by RmManager on the same screen,
     * needs every Activity's resume and pause.
     */
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }
}
