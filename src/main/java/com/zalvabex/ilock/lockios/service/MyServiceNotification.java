/*
 * Listens to the system's posted and removed notifications and forwards them, as Gson JSON in
 * service-start intents, to ServiceControl for display on the lock screen. A full grouped snapshot
 * (code 3) is sent on connection or on request, while each post or removal resends only the
 * changed package's current list (code 12). Clear and open requests from the lock screen arrive as
 * local broadcasts on action_notification, registered in onCreate and unregistered in onDestroy,
 * and map to cancel or content-intent calls. Forwarding happens only while isViewLockExist holds.
 */
package com.zalvabex.ilock.lockios.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemGroupNotification;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemNotification;
import com.zalvabex.ilock.lockios.utils.CheckUtils;
import com.zalvabex.ilock.lockios.utils.MyShare;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class MyServiceNotification extends NotificationListenerService {
    /**
     * Dispatches on the data_service code: 3 resends the full snapshot, 40 cancels one key, 30
     * cancels a JSON array of keys, 50 cancels everything, 60 opens then cancels one key. Unknown
     * codes and the default -1 do nothing.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            if (action == null || action.isEmpty())
                return;
            if (action.equals("com.zalvabex.ilock.lockios.action_notification")) {
                int code = intent.getIntExtra("data_service", -1);
                switch (code) {
                    case 3:
                        if (isViewLockExist()) {
                            updateNotificationLock();
                        }
                        break;
                    case 40:
                        String key = intent.getStringExtra("data_pkg");
                        if (key != null) {
                            removeNotification(key);
                        }
                        break;
                    case 30:
                        String json = intent.getStringExtra("data_pkg");
                        if (json != null && !json.isEmpty()) {
                            // The TypeToken gives Gson the String[] type; a null parse result, as
                            // from the JSON literal null, is skipped.
                            Type t = new TypeToken<String[]>() {
                            }.getType();
                            String[] keys = new Gson().fromJson(json, t);
                            if (keys != null)
                                removeGroup(keys);
                        }
                        break;
                    case 50:
                        removeAllNotification();
                        break;
                    case 60:
                        String keyToOpen = intent.getStringExtra("data_pkg");
                        if (keyToOpen != null) {
                            // The content intent is sent before the cancel, since after
                            // cancellation the key no longer finds the notification among the
                            // active ones.
                            openNotification(keyToOpen);
                            removeNotification(keyToOpen);
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered on the application context's LocalBroadcastManager instance, which onDestroy
        // must use again to unregister.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(receiver, new IntentFilter("com.zalvabex.ilock.lockios.action_notification"));
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Pushes an initial full snapshot as soon as the listener can query active notifications.
        if (isViewLockExist()) {
            updateNotificationLock();
        }
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        String pkg = sbn.getPackageName();
        if (pkg == null)
            return;
        // Only the posting package is refreshed, not the whole snapshot.
        if (isViewLockExist()) {
            notificationChange(pkg);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        String pkg = sbn.getPackageName();
        if (pkg == null)
            return;
        // Same per-package refresh as a post, so removing a package's last notification sends an
        // empty list for it.
        if (isViewLockExist()) {
            notificationChange(pkg);
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Groups active notifications by package in first-seen order: each item joins the group whose
     * first entry has its package, or starts a new group, so A, B, A gives two groups, [A, A] and
     * [B]. Groups are sorted by getTime, largest first. Nothing is sent when no group results, and
     * any exception drops the whole update.
     */
    private void updateNotificationLock() {
        ArrayList<ItemGroupNotification> arrGroupNotifications = new ArrayList<>();
        try {
            StatusBarNotification[] arrSbn = getActiveNotifications();
            for (StatusBarNotification sbn : arrSbn) {
                String pkg = sbn.getPackageName();
                Notification notification = sbn.getNotification();
                // Notifications from this app itself are skipped, so the lock screen never lists
                // its own.
                if (pkg == null || notification == null || pkg.equals(getPackageName())) {
                    continue;
                }
                ItemNotification itemNotification = makeItem(sbn);
                if (itemNotification == null)
                    continue;

                boolean canAddNotification = true;
                for (ItemGroupNotification item : arrGroupNotifications) {
                    String pkgExist = item.getArrNotification().get(0).pkg;
                    if (pkgExist.equals(pkg)) {
                        canAddNotification = false;
                        item.addNotification(itemNotification);
                        break;
                    }
                }

                if (canAddNotification) {
                    arrGroupNotifications.add(new ItemGroupNotification(itemNotification));
                }
            }
            if (arrGroupNotifications.size() > 0) {
                Collections.sort(arrGroupNotifications, (o1, o2) -> Long.compare(o2.getTime(), o1.getTime()));
                Intent intent = new Intent(MyServiceNotification.this, ServiceControl.class);
                intent.putExtra("data_id_notification", 3);
                String json = new Gson().toJson(arrGroupNotifications);
                intent.putExtra("data_service", json);
                startService(intent);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns null for a missing notification or extras, this app's own package, or a media-style
     * template, so callers drop playback notifications. The caller must pass a non-null package
     * name.
     */
    private ItemNotification makeItem(@NonNull StatusBarNotification sbn) {
        ItemNotification itemNotification = null;
        Notification notification = sbn.getNotification();
        String pkg = sbn.getPackageName();
        if (notification != null) {
            Bundle bundle = notification.extras;
            if (bundle != null && !pkg.equals(this.getPackageName())) {
                String template = bundle.getString(Notification.EXTRA_TEMPLATE);
                if (template != null && template.toLowerCase().contains("mediastyle")) {
                    return null;
                }
                itemNotification = new ItemNotification();
                // The large icon is loaded only on API 23 and up and when
                // CheckUtils.canWriteInMediaStore allows it; a missing icon throws inside the try
                // and the item is kept without a bitmap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (CheckUtils.canWriteInMediaStore(this)) {
                        try {
                            Drawable drawable = notification.getLargeIcon().loadDrawable(this);
                            if (drawable != null) {
                                itemNotification.makeBitmap(this, drawable, pkg);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                itemNotification.pkg = pkg;
                itemNotification.time = sbn.getPostTime();
                // Objects.toString with a null default keeps an absent title or text as null
                // instead of the string "null".
                itemNotification.title = Objects.toString(notification.extras.getCharSequence(Notification.EXTRA_TITLE), null);
                itemNotification.content = Objects.toString(notification.extras.getCharSequence(Notification.EXTRA_TEXT), null);
                // Empty or missing text falls back to the sub text, which may itself be null.
                if (itemNotification.content == null || itemNotification.content.isEmpty()) {
                    itemNotification.content = Objects.toString(notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT), null);
                }
                itemNotification.key = sbn.getKey();
                itemNotification.isClear = sbn.isClearable();
                itemNotification.id = sbn.getId();

            }
        }
        return itemNotification;
    }

    /**
     * Rebuilds the list for one package only, newest post time first, and sends it as code 12 with
     * the package name. The intent goes out even when the list is empty, so a package with no
     * remaining notifications is still reported.
     */
    private void notificationChange(String pkgChange) {
        ArrayList<ItemNotification> list = new ArrayList<>();
        try {
            StatusBarNotification[] arrSbn = getActiveNotifications();
            for (StatusBarNotification sbn : arrSbn) {
                String pkg = sbn.getPackageName();
                Notification notification = sbn.getNotification();
                // This check tests the changed package, not the entry's: when the change is this
                // app's own, every entry is skipped and an empty list is sent.
                if (pkg == null || notification == null || pkgChange.equals(getPackageName())) {
                    continue;
                }
                if (pkgChange.equals(pkg)) {
                    ItemNotification item = makeItem(sbn);
                    if (item != null)
                        list.add(item);
                }
            }
            if (list.size() > 0)
                Collections.sort(list, (o1, o2) -> Long.compare(o2.time, o1.time));
            Intent intent = new Intent(MyServiceNotification.this, ServiceControl.class);
            intent.putExtra("data_id_notification", 12);
            intent.putExtra("data_service", new Gson().toJson(list));
            intent.putExtra("data_pkg", pkgChange);
            startService(intent);
        } catch (Exception ignored) {
        }
    }

    private void openNotification(String key) {
        String[] arr = new String[1];
        arr[0] = key;
        // Looks up only the entry with this key.
        StatusBarNotification[] active = getActiveNotifications(arr);
        // A listener that is not connected gets null.
        if (active == null)
            return;
        for (StatusBarNotification sbn : active) {
            if (sbn == null)
                continue;
            try {
                Notification n = sbn.getNotification();
                if (n.contentIntent != null) {
                    // Sending the PendingIntent launches whatever the posting app set for a tap; a
                    // canceled intent throws and is ignored.
                    n.contentIntent.send();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void removeNotification(String key) {
        cancelNotification(key);
    }

    private void removeGroup(String[] keys) {
        cancelNotifications(keys);
    }

    /**
     * Collects every active key and cancels them in one call; with no active notifications an
     * empty array is passed.
     */
    private void removeAllNotification() {
        ArrayList<String> arr = new ArrayList<>();
        StatusBarNotification[] active = getActiveNotifications();
        if (active == null)
            return;
        for (StatusBarNotification sbn : active) {
            if (sbn == null)
                continue;
            try {
                String key = sbn.getKey();
                arr.add(key);
            } catch (Exception ignored) {
            }
        }
        String[] keys = new String[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            keys[i] = arr.get(i);
        }
        cancelNotifications(keys);
    }

    /**
     * True only with overlay permission and either the lock screen or the notification feature
     * enabled; every refresh path checks this first.
     */
    private boolean isViewLockExist() {
        return CheckUtils.checkCanDrawOtherApp(this) &&
                (MyShare.enableLockScreen(this) || MyShare.enableNotification(this));
    }
}
