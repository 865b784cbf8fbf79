/*
 * Callbacks a notification row sends to its owner: clear, open, and expand or collapse its group.
 */
package com.zalvabex.ilock.lockios.lockscreen.custom;

import com.zalvabex.ilock.lockios.lockscreen.item.ItemNotification;

public interface NotificationResult {
    void onClearAll();

    void onClearNotification(ItemNotification item);

    void onOpenNotification(ItemNotification item);

    void onShowAll();

    void onShowLess();
}
