/*
 * Looks up installed packages through the PackageManager: one method builds an ItemApplication
 * with icon and label, the other only tells whether the package exists. Both treat
 * NameNotFoundException as "not installed".
 */
package com.zalvabex.ilock.lockios.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalvabex.ilock.lockios.item.ItemApplication;

public class LoadApps {

    /**
     * Icon and label of the installed app pkg, or null when it is not installed.
     */
    public static ItemApplication findAppForPackage(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            // The icon and label are loaded on every call; the label comes back as a CharSequence
            // and is turned into a String.
            return new ItemApplication(info.loadIcon(pm), info.loadLabel(pm).toString(), pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean checkAppForPackage(Context context, String pkg) {
        try {
            // Flags of 0 ask for no extra details, since only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
