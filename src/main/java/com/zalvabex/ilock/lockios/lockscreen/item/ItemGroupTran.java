/*
 * Holds a time-ordered list of notifications under one package key. It follows the same add and
 * reset rules as the app-linked group but does no app lookup.
 */
package com.zalvabex.ilock.lockios.lockscreen.item;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public class ItemGroupTran {
    @SerializedName("time")
    private long time;
    @SerializedName("pkg")
    private String pkg;
    @SerializedName("arrNotification")
    private final ArrayList<ItemNotification> arrNotification;

    public ItemGroupTran(ArrayList<ItemNotification> arrNotification) {
        this.arrNotification = arrNotification;
        // Reads element 0 without a size check, so an empty list throws IndexOutOfBoundsException.
        time = arrNotification.get(0).time;
    }

    public long getTime() {
        return time;
    }

    public String getPkg() {
        return pkg;
    }

    public ArrayList<ItemNotification> getArrNotification() {
        return arrNotification;
    }

    public ItemGroupTran(ItemNotification itemNotification) {
        arrNotification = new ArrayList<>();
        arrNotification.add(itemNotification);
        time = itemNotification.time;
    }

    public void addNotification(ItemNotification item) {
        arrNotification.add(item);
        Collections.sort(arrNotification, (m1, m2) ->
                Long.compare(m2.time, m1.time));
        if (item.time > time)
            time = item.time;
    }

    public void resetArr(ArrayList<ItemNotification> arr) {
        arrNotification.clear();
        arrNotification.addAll(arr);
        // Starting from 0 means an empty replacement list leaves the group time at 0. Otherwise it
        // is the largest item time; for example, 3, 8, 6 gives 8.
        time = 0;
        for (ItemNotification item : arr)
            time = Math.max(time, item.time);
    }
}
