/*
 * Answers yes-or-no questions about the device and the app's own standing: runtime permission
 * grants, the overlay permission, whether the app's notification listener and accessibility
 * service are switched on, storage writing, cellular networks, and the default phone app. The two
 * service checks read a secure setting that lists components and share isEnabled to find the app's
 * class in it. Every method is static and keeps no state, so each call reads the system afresh.
 */
package com.zalvabex.ilock.lockios.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zalvabex.ilock.lockios.service.MyServiceNotification;
import com.zalvabex.ilock.lockios.service.ServiceControl;

public class CheckUtils {

    /**
     * Used by canWriteInMediaStore; pass a permission name from android.Manifest.permission.
     */
    public static boolean checkPer(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkCanDrawOtherApp(Context context) {
        // Before Android M the overlay permission is granted at install, so those versions answer
        // true without asking the settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Whether MyServiceNotification is one of the enabled notification listeners.
     */
    public static boolean isNotificationServiceRunning(Context context) {
        // The setting holds flattened component names; comparing ComponentName objects means a
        // short form such as "pkg/.Cls" still matches the full class name.
        ComponentName component = new ComponentName(context, MyServiceNotification.class);
        return isEnabled(Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners"), component);
    }

    /**
     * Whether ServiceControl is one of the enabled accessibility services.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        ComponentName component = new ComponentName(context, ServiceControl.class);
        return isEnabled(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), component);
    }

    /**
     * Looks for component in a ':'-separated list of flattened component names.
     */
    private static boolean isEnabled(String list, ComponentName component) {
        // TextUtils.isEmpty also covers a null setting, which means no listener or service has
        // ever been enabled.
        if (TextUtils.isEmpty(list)) {
            return false;
        }
        for (String name : list.split(":")) {
            // unflattenFromString gives null for a malformed entry, and equals(null) is false, so
            // such entries are skipped rather than failing.
            if (component.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the app may write pictures it keeps: always from Android Q on, before that only with
     * the storage permission.
     */
    public static boolean canWriteInMediaStore(Context context) {
        // From Q on, the app may add its own pictures to the media store without the storage
        // permission, so the permission is checked only on older versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || checkPer(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Whether a mobile data connection is up.
     */
    public static boolean hasMobileData(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is looked at, not just the default one: a phone browsing over Wi-Fi with
        // mobile data also up still answers true.
        for (Network network : cm.getAllNetworks()) {
            // Capabilities are null for a network that went away after getAllNetworks, so those
            // networks are skipped.
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Package of the default phone app, "" when there is none.
     */
    public static String appDefaultDialer(Context context) {
        String pkg;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // TelecomManager reports the default dialer only from Android M on; older versions ask
            // which activity would take a dial intent.
            pkg = ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).getDefaultDialerPackage();
        } else {
            ResolveInfo info = context.getPackageManager().resolveActivity(
                    new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")), PackageManager.MATCH_DEFAULT_ONLY);
            pkg = info == null ? null : info.activityInfo.packageName;
        }
        // Null becomes "" so callers can compare the result with a package name without checking
        // for null.
        return pkg == null ? "" : pkg;
    }
}
