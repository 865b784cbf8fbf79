/*
 * Vertical column placed inside the lock screen's scroll view: an optional clock, a media panel, a
 * clear-all bar, the notification groups and a bottom spacer. Each app's notifications are handled
 * by a GroupManager, which receives the inner list layout, the result callback and the scroll
 * view. setNotificationResult and setMusicCallback should run before any group is built, because
 * their current values are passed to each new GroupManager. arrNotification keeps the managers
 * ordered newest first.
 */
package com.zalvabex.ilock.lockios.lockscreen;

import android.animation.LayoutTransition;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvabex.ilock.lockios.custom.MyScrollView;
import com.zalvabex.ilock.lockios.lockscreen.custom.GroupManager;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewClearAll;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewMedia;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewTime;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemGroupNotification;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemNotification;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ViewShowNotification extends LinearLayout {

    /**
     * One manager per package, re-sorted by time, newest first, after changes through
     * changeNotification.
     */
    private final ArrayList<GroupManager> arrNotification = new ArrayList<>();
    /**
     * Inner container that the group managers add their views to; its layout transition animates
     * those changes.
     */
    private final LinearLayout llNotification;
    private GroupNotificationResult groupNotificationResult;

    private final ViewTime viewTime;
    private final ViewMedia viewMedia;
    private final ViewClearAll viewClearAll;
    private MyScrollView myScrollView;

    public void setNotificationResult(GroupNotificationResult groupNotificationResult) {
        this.groupNotificationResult = groupNotificationResult;
    }

    public ViewShowNotification(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Animates children appearing and disappearing, such as the media panel and the clear-all
        // bar.
        setLayoutTransition(new LayoutTransition());

        int w = OtherUtils.getWidthScreen(context);
        int pL = (w * 3) / 100;

        setPadding(pL, 0, pL, 0);

        viewTime = new ViewTime(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, w / 20);
        addView(viewTime, -2, layoutParams);

        viewMedia = new ViewMedia(context);
        viewMedia.setVisibility(GONE);
        // The media panel's height is 75.3% of the width, about 813 px on a 1080 px screen.
        LayoutParams layoutParamsMedia = new LayoutParams(LayoutParams.MATCH_PARENT, (int) ((w * 75.3f) / 100));
        int m = w / 50;
        layoutParamsMedia.setMargins(0, m, 0, m);
        addView(viewMedia, layoutParamsMedia);

        viewClearAll = new ViewClearAll(context);
        viewClearAll.setVisibility(GONE);
        viewClearAll.setClearAllClick(this::onClearAll);
        addView(viewClearAll, LayoutParams.MATCH_PARENT, (int) ((w * 13.5f) / 100));

        llNotification = new LinearLayout(context);
        llNotification.setOrientation(VERTICAL);
        llNotification.setLayoutTransition(new LayoutTransition());
        addView(llNotification, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Blank spacer below the groups, 40% of the width tall.
        addView(new View(context), LayoutParams.MATCH_PARENT, (w * 2) / 5);
    }

    public void onChangeScreen(boolean isChange) {
        // This clock shows only when isChange is true, the case where ViewLockScreen hides its own
        // clock.
        if (isChange)
            viewTime.setVisibility(VISIBLE);
        else
            viewTime.setVisibility(GONE);
    }

    public void updateMetadata(MediaMetadata metadata, MediaController mediaController) {
        viewMedia.updateMetadata(metadata, mediaController);
        // Any metadata or playback update reveals the media panel; only endMedia hides it again.
        if (viewMedia.getVisibility() == GONE)
            viewMedia.setVisibility(VISIBLE);
    }

    public void updateStatus(PlaybackState state, int size) {
        viewMedia.updateStatus(state, size);
        if (viewMedia.getVisibility() == GONE)
            viewMedia.setVisibility(VISIBLE);
    }

    public void endMedia() {
        if (viewMedia.getVisibility() == VISIBLE)
            viewMedia.setVisibility(GONE);
    }

    public void setMusicCallback(MusicControlResult pushAction, MyScrollView scrollView) {
        myScrollView = scrollView;
        viewMedia.setMusicCallback(pushAction, scrollView);
    }

    public void setLockStatus(boolean isLock) {
        viewTime.setLockStatus(isLock);
    }

    /**
     * Rebuilds everything: clears the managers and views, then adds one manager for each group
     * that has at least one notification, taking app info from its first notification's package.
     */
    public void showAllNotification(ArrayList<ItemGroupNotification> listGr) {
        arrNotification.clear();
        llNotification.removeAllViews();
        for (ItemGroupNotification itemGr : listGr) {
            if (itemGr.getArrNotification() != null && itemGr.getArrNotification().size() > 0) {
                itemGr.makeItemApp(getContext(), itemGr.getArrNotification().get(0).pkg);
                arrNotification.add(new GroupManager(llNotification, itemGr, groupNotificationResult, myScrollView));
            }
        }
        updateViewClear();
    }

    /**
     * Updates one package's group. A new non-empty group is created at position 0, an empty list
     * removes an existing group, and any other update moves the group by time.
     */
    public void changeNotification(String pkg, ArrayList<ItemNotification> arr) {
        GroupManager groupManager = null;
        for (GroupManager gr : arrNotification) {
            if (gr.checkPkg(pkg)) {
                groupManager = gr;
                break;
            }
        }
        if (groupManager == null) {
            // A null or empty list for an unknown package does nothing.
            if (arr != null && arr.size() != 0) {
                ItemGroupNotification itemGr = new ItemGroupNotification(arr);
                itemGr.makeItemApp(getContext(), pkg);
                arrNotification.add(new GroupManager(llNotification, itemGr, 0, groupNotificationResult, myScrollView));
                sortList();
                updateViewClear();
            }
        } else {
            // For an existing group, removal is signalled by an empty list rather than null.
            if (arr.size() == 0) {
                arrNotification.remove(groupManager);
                updateViewClear();
            } else {
                // Finds the first other group whose time is older than the new first notification
                // and uses its view index; -1 if there is none. For example, with times {900, 500}
                // and newTime 700, the group at 500 is chosen.
                int index = -1;
                long newTime = arr.get(0).time;
                for (int i = 0; i < arrNotification.size(); i++) {
                    if (!arrNotification.get(i).getPkg().equals(pkg) && newTime > arrNotification.get(i).getTime()) {
                        index = arrNotification.get(i).getIndexView();
                        break;
                    }
                }
                groupManager.notificationChange(pkg, index, arr);
                sortList();
            }
        }
    }

    private void sortList() {
        // The arguments are compared in reverse so that larger times sort first.
        Collections.sort(arrNotification, (gr, gr1) -> Long.compare(gr1.getTime(), gr.getTime()));
    }

    public void onClearAll() {
        // Only forwards to the callback, which must be set; no views change here.
        groupNotificationResult.onClearAllNotification();
    }

    public void onHide() {
        viewClearAll.hideClear();
        for (GroupManager groupManager : arrNotification)
            groupManager.onHide();
    }

    public void onShow() {
        viewTime.updateDate();
        for (GroupManager groupManager : arrNotification)
            groupManager.onShow();
    }

    private void updateViewClear() {
        // The clear-all bar is visible exactly when at least one group exists.
        if (arrNotification.size() > 0)
            viewClearAll.setVisibility(VISIBLE);
        else
            viewClearAll.setVisibility(GONE);
    }

    public void updateVolume(int volumeCurr) {
        viewMedia.updateVolume(volumeCurr);
    }

    public void updateTime() {
        viewTime.updateTimeFormat();
    }
}
