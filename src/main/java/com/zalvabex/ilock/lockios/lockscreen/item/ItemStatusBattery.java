package com.zalvabex.ilock.lockios.lockscreen.item;

/**
 * The battery state shown by the lock screen's status bar: level in percent and whether the
 * phone is charging.
 */
public class ItemStatusBattery {
    public final int level;
    public final boolean charging;

    public ItemStatusBattery(int level, boolean charging) {
        this.level = level;
        this.charging = charging;
    }
}
