package com.zalvabex.ilock.lockios.rm;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;

/**
 * Starts the two ad networks. Created by the splash and the policy screen before any ad is
 * loaded; IronSource needs an Activity for its setup.
 */
public class RmManager {

    // placeholder, the real key comes from the IronSource dashboard
    private static final String IRON_SOURCE_KEY = "ironsource-app-key";

    public RmManager(Activity activity) {
        MobileAds.initialize(activity);
        IronSource.init(activity, IRON_SOURCE_KEY, IronSource.AD_UNIT.INTERSTITIAL);
    }
}
