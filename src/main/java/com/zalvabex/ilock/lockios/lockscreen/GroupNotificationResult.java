/*
 * Callback contract through which notification views report user requests: clear all, open or
 * clear one notification, or clear a whole group's list.
 */
package com.zalvabex.ilock.lockios.lockscreen;

import com.zalvabex.ilock.lockios.lockscreen.item.ItemNotification;

import java.util.ArrayList;

public interface GroupNotificationResult {
    void onClearAllNotification();

    void onOpenNotification(ItemNotification itemNotification);

    void onClearNotification(ItemNotification itemNotification);

    void onClearAllGroup(ArrayList<ItemNotification> arrItemNotification);
}
