package com.zalvabex.ilock.lockios.rm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the ads and purchase code, kept in their own file "rm".
 */
public class RmSave {

    private static final String FILE = "rm";
    private static final String PAY = "pay";
    private static final String LOAD_ADS = "load_ads";
    private static final String TIME_NATIVE_ADS = "time_native_ads";
    private static final String TIME_ADS_CLICK = "time_ads_click";

    private static SharedPreferences getShare(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    // true once the premium purchase is recorded
    public static boolean getPay(Context context) {
        return getShare(context).getBoolean(PAY, false);
    }

    public static void putPay(Context context, boolean pay) {
        getShare(context).edit().putBoolean(PAY, pay).apply();
    }

    // ads are on unless turned off
    public static boolean isLoadAds(Context context) {
        return getShare(context).getBoolean(LOAD_ADS, true);
    }

    /**
     * Records when the ads were last set up (each launch that loads ads).
     */
    public static void putNativeAds(Context context) {
        getShare(context).edit().putLong(TIME_NATIVE_ADS, System.currentTimeMillis()).apply();
    }

    /**
     * Records the time of the latest ad click.
     */
    public static void putTimeAdsClick(Context context) {
        getShare(context).edit().putLong(TIME_ADS_CLICK, System.currentTimeMillis()).apply();
    }
}
