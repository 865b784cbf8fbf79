package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.view.View;
import android.widget.LinearLayout;

import com.zalvabex.ilock.lockios.custom.MyScrollView;
import com.zalvabex.ilock.lockios.lockscreen.GroupNotificationResult;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemGroupNotification;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemNotification;

import java.util.ArrayList;

/**
 * Owns the notification views for one app group inside layout. Every view it adds is kept in
 * arrView, so removals, index lookups and time updates all go through that list.
 */
public class GroupManager {
    private final ItemGroupNotification group;
    private final ArrayList<ViewItemNotification> arrView;
    /**
     * This callback is shared by every view of the group. Show-all and show-less switch the hidden
     * rows on and off, and the clear and open calls are passed on to groupNotificationResult.
     */
    private final NotificationResult notificationResult = new NotificationResult() {

        public void onShowAll() {
            for (ViewItemNotification viewItemNotification : arrView) {
                if (viewItemNotification.getVisibility() == View.GONE) {
                    viewItemNotification.setVisibility(View.VISIBLE);
                }
            }
        }

        // Every row is collapsed, but the group header stays visible so the group can be expanded
        // again.
        public void onShowLess() {
            for (ViewItemNotification viewItemNotification : arrView) {
                viewItemNotification.closeAll();
                if (viewItemNotification instanceof ViewItemNotificationGroup) {
                    continue;
                }
                viewItemNotification.setVisibility(View.GONE);
            }
        }


        public void onClearAll() {
            groupNotificationResult.onClearAllGroup(group.getArrNotification());
        }

        public void onClearNotification(ItemNotification item) {
            groupNotificationResult.onClearNotification(item);
        }

        public void onOpenNotification(ItemNotification item) {
            groupNotificationResult.onOpenNotification(item);
        }
    };
    private final LinearLayout layout;
    private final GroupNotificationResult groupNotificationResult;
    private final MyScrollView myScrollView;

    public GroupManager(LinearLayout layout, ItemGroupNotification group, GroupNotificationResult groupNotificationResult, MyScrollView myScrollView) {
        this.groupNotificationResult = groupNotificationResult;
        this.myScrollView = myScrollView;
        this.layout = layout;
        this.group = group;
        this.arrView = new ArrayList<>();
        // An index of -1 means the views are appended to the end of the layout.
        this.makeView(-1);
    }

    public GroupManager(LinearLayout layout, ItemGroupNotification group, int i, GroupNotificationResult groupNotificationResult, MyScrollView myScrollView) {
        this.groupNotificationResult = groupNotificationResult;
        this.myScrollView = myScrollView;
        this.layout = layout;
        this.group = group;
        this.arrView = new ArrayList<>();
        this.makeView(i);
    }

    /**
     * When i is negative, views are appended. Otherwise they are inserted at i, or at 0 if i is
     * past the child count. A single notification gets one plain row. More notifications get a
     * group header for item 0, followed by rows that start hidden.
     */
    private void makeView(int i) {
        if (this.group.getArrNotification().size() == 1) {
            ViewItemNotification viewItemNotification = new ViewItemNotification(this.layout.getContext());
            viewItemNotification.setNotificationResult(this.notificationResult, this.myScrollView);
            viewItemNotification.setItemNotification(this.group.getApp(), this.group.getArrNotification().get(0));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The bottom margin is 1/40 of the screen width, for example 27 px on a 1080 px wide
            // screen.
            layoutParams.setMargins(0, 0, 0, this.layout.getResources().getDisplayMetrics().widthPixels / 40);
            if (i < 0) {
                this.layout.addView(viewItemNotification, layoutParams);
            } else {
                try {
                    this.layout.addView(viewItemNotification, i, layoutParams);
                } catch (IndexOutOfBoundsException e) {
                    this.layout.addView(viewItemNotification, 0, layoutParams);
                }
            }
            this.arrView.add(viewItemNotification);
        } else if (i < 0) {
            for (int i2 = 0; i2 < this.group.getArrNotification().size(); i2++) {
                ViewItemNotification viewItemNotificationGroup;
                if (i2 == 0) {
                    viewItemNotificationGroup = new ViewItemNotificationGroup(this.layout.getContext());
                    ((ViewItemNotificationGroup) viewItemNotificationGroup).setGroup(this.group.getApp(), this.group.getArrNotification());
                } else {
                    viewItemNotificationGroup = new ViewItemNotification(this.layout.getContext());
                    viewItemNotificationGroup.setVisibility(View.GONE);
                    viewItemNotificationGroup.setItemNotification(this.group.getApp(), this.group.getArrNotification().get(i2));
                }
                viewItemNotificationGroup.setNotificationResult(this.notificationResult, this.myScrollView);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.setMargins(0, 0, 0, this.layout.getResources().getDisplayMetrics().widthPixels / 40);
                this.layout.addView(viewItemNotificationGroup, layoutParams2);
                this.arrView.add(viewItemNotificationGroup);
            }
        } else {
            // Each view is inserted at the same index i, which pushes the earlier ones down. Going
            // from last to first leaves the header at i and the rows in list order below it.
            for (int size = this.group.getArrNotification().size() - 1; size >= 0; size--) {
                ViewItemNotification viewItemNotificationGroup2;
                if (size == 0) {
                    viewItemNotificationGroup2 = new ViewItemNotificationGroup(this.layout.getContext());
                    ((ViewItemNotificationGroup) viewItemNotificationGroup2).setGroup(this.group.getApp(), this.group.getArrNotification());
                } else {
                    viewItemNotificationGroup2 = new ViewItemNotification(this.layout.getContext());
                    viewItemNotificationGroup2.setVisibility(View.GONE);
                    viewItemNotificationGroup2.setItemNotification(this.group.getApp(), this.group.getArrNotification().get(size));
                }
                viewItemNotificationGroup2.setNotificationResult(this.notificationResult, this.myScrollView);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams3.setMargins(0, 0, 0, (this.layout.getResources().getDisplayMetrics().widthPixels / 40));
                try {
                    this.layout.addView(viewItemNotificationGroup2, i, layoutParams3);
                } catch (IndexOutOfBoundsException e) {
                    this.layout.addView(viewItemNotificationGroup2, 0, layoutParams3);
                }
                this.arrView.add(viewItemNotificationGroup2);
            }
        }
    }

    /**
     * On a package match, this group's attached views are taken out of the layout. arrView still
     * holds them until notificationChange clears it. Returns whether the package matched.
     */
    public boolean checkPkg(String str) {
        boolean equals = str.equals(this.group.getApp().getPkg());
        if (equals) {
            for (ViewItemNotification viewItemNotification : this.arrView) {
                if (this.layout.indexOfChild(viewItemNotification) != -1) {
                    this.layout.removeView(viewItemNotification);
                }
            }
        }
        return equals;
    }

    /**
     * This does not remove any views from the layout. If the new list is empty, arrView is left
     * empty and the group keeps its old notifications.
     */
    public void notificationChange(String str, int i, ArrayList<ItemNotification> arrayList) {
        if (str.equals(this.group.getApp().getPkg())) {
            this.arrView.clear();
            if (arrayList.size() > 0) {
                this.group.resetArr(arrayList);
                this.makeView(i);
            }
        }
    }

    public void updateTime() {
        for (ViewItemNotification viewItemNotification : this.arrView) {
            viewItemNotification.updateTime();
        }
    }

    /**
     * Returns the smallest layout index of this group's attached views. If none is attached, for
     * example after checkPkg, it returns 100000.
     */
    public int getIndexView() {
        int i = 100000;
        for (ViewItemNotification viewItemNotification : this.arrView) {
            int indexOfChild = this.layout.indexOfChild(viewItemNotification);
            if (indexOfChild != -1) {
                i = Math.min(i, indexOfChild);
            }
        }
        return i;
    }

    public String getPkg() {
        return this.group.getApp().getPkg();
    }

    public long getTime() {
        return this.group.getTime();
    }

    public void onHide() {
        for (ViewItemNotification viewItemNotification : this.arrView) {
            viewItemNotification.closeAll();
            // The group header also needs its own hide handling, beyond closeAll.
            if (viewItemNotification instanceof ViewItemNotificationGroup) {
                ((ViewItemNotificationGroup) viewItemNotification).onHide();
            }
        }
    }

    public void onShow() {
        for (ViewItemNotification viewItemNotification : this.arrView) {
            viewItemNotification.updateTime();
        }
    }
}
