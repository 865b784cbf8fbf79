package com.zalvabex.ilock.lockios.rm.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;

public class RmUtils {

    /**
     * True when loadTime lies less than numHours before now. A loadTime of 0 (never loaded) is
     * always too old.
     */
    public static boolean wasLoadTimeLessThanNHoursAgo(long loadTime, long numHours) {
        long dateDifference = new Date().getTime() - loadTime;
        return dateDifference < numHours * 3600000L;
    }

    /**
     * Opens the store page of pkg in the store app, or in the browser when no store app is
     * installed.
     */
    public static void ratePkg(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // A service or application context needs a new task to start an activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://store.example/details?id=" + pkg));
            context.startActivity(intent);
        }
    }
}
