/*
 * Reads the battery level and charging state once from the sticky battery broadcast.
 */
package com.zalvabex.ilock.lockios.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zalvabex.ilock.lockios.lockscreen.item.ItemStatusBattery;

public class UtilsPin {

    /**
     * Battery level in percent, and whether it is charging (or full on the charger), from the
     * sticky battery broadcast.
     */
    public static ItemStatusBattery getItemStatusBattery(Context context) {
        // A null receiver only returns the last sticky intent, or null if none was sent, so
        // nothing stays registered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Integer percent: level 30 of scale 200 gives 15.
        int level = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A missing intent or extra yields -1, which counts as not charging.
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        return new ItemStatusBattery(level, charging);
    }
}
