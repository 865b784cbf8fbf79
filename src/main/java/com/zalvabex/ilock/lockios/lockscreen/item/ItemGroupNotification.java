/*
 * Groups lock-screen notifications into one Gson-serializable unit with the app they belong to and
 * a group time. addNotification keeps the list sorted newest first and raises the group time,
 * while resetArr swaps in a whole new list and recomputes the time as its maximum. No constructor
 * sets the app, so makeItemApp must be called separately.
 */
package com.zalvabex.ilock.lockios.lockscreen.item;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.item.ItemApplication;
import com.zalvabex.ilock.lockios.utils.LoadApps;

import java.util.ArrayList;
import java.util.Collections;

public class ItemGroupNotification {
    @SerializedName("time")
    private long time;
    @SerializedName("app")
    private ItemApplication app;
    @SerializedName("arrNotification")
    private final ArrayList<ItemNotification> arrNotification;

    /**
     * Keeps the caller's list itself, so later changes made through either reference show in both.
     * The time comes from element 0, not the largest time, and an empty list uses the current
     * clock.
     */
    public ItemGroupNotification(ArrayList<ItemNotification> arrNotification) {
        this.arrNotification = arrNotification;
        if (arrNotification.size() > 0)
            time = arrNotification.get(0).time;
        else time = System.currentTimeMillis();
    }

    public void makeItemApp(Context context, String pkg) {
        // Falls back to a placeholder entry labelled with the android string when no installed app
        // matches the package.
        app = LoadApps.findAppForPackage(context.getApplicationContext(), pkg);
        if (app == null)
            app = new ItemApplication(null, context.getString(R.string.android), pkg);
    }

    public long getTime() {
        return time;
    }

    public ItemApplication getApp() {
        return app;
    }

    public ArrayList<ItemNotification> getArrNotification() {
        return arrNotification;
    }

    public ItemGroupNotification(ItemNotification itemNotification) {
        arrNotification = new ArrayList<>();
        arrNotification.add(itemNotification);
        time = itemNotification.time;
    }

    public void addNotification(ItemNotification item) {
        arrNotification.add(item);
        // Sorting descending by time keeps the newest at index 0. For example, times 9 and 5 plus
        // a new 7 become 9, 7, 5, and the group time stays 9.
        Collections.sort(arrNotification, (m1, m2) ->
                Long.compare(m2.time, m1.time));
        if (item.time > time)
            time = item.time;
    }

    public void resetArr(ArrayList<ItemNotification> arr) {
        arrNotification.clear();
        arrNotification.addAll(arr);
        time = 0;
        for (ItemNotification item : arr)
            time = Math.max(time, item.time);
    }
}
