/*
 * Holds a remote text-file address and three package-name constants; getItemAds only passes the
 * given Context to MyShare.putAds, with no other logic.
 */
package com.zalvabex.ilock.lockios.ads;

import android.content.Context;

import com.zalvabex.ilock.lockios.utils.MyShare;

public class LoadAds {

    public static final String ADS_LINK = "https://files.example/s/ads/adr_launcher_lock_control_assistive.txt?dl=0";

    public static final String LAUNCHER = "com.ilauncher.launcherios.widget";
    public static final String CONTROL = "com.notificationcenter.icenter";
    public static final String ASSISTIVE = "com.easytouch.controlios.asistivetouch";


    public static void getItemAds(Context context) {
        MyShare.putAds(context);
    }

}
