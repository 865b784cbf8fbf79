/*
 * Builds and maintains the rows for one app's notifications inside a vertical LinearLayout. The
 * constructor calls makeView, which creates either one plain ViewItemNotification or a
 * ViewItemNotificationGroup header followed by hidden rows, records them in arrView, and wires
 * each one to the shared NotificationResult callback. That callback expands and collapses the
 * hidden rows locally and forwards clear and open actions to the GroupNotificationResult supplied
 * by the caller. checkPkg detaches this group's views when the package matches, notificationChange
 * then rebuilds them from a new list at a given position, and getIndexView reports where the group
 * currently sits.
 */
package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.view.View;
import android.widget.LinearLayout;

import com.zalvabex.ilock.lockios.custom.MyScrollView;
import com.zalvabex.ilock.lockios.lockscreen.GroupNotificationResult;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemGroupNotification;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemNotification;

import java.util.ArrayList;

public class GroupManager {
    private final ItemGroupNotification group;
    private final ArrayList<ViewItemNotification> arrView;
    /**
     * Callback shared by every row of this group. Expanding reveals the rows that start hidden.
     * Collapsing closes each row's open state and hides every row except the group header. Clear
     * and open actions are passed on to the caller.
     */
    private final NotificationResult notificationResult = new NotificationResult() {

        public void onShowAll() {
            for (ViewItemNotification viewItemNotification : arrView) {
                if (viewItemNotification.getVisibility() == View.GONE) {
                    viewItemNotification.setVisibility(View.VISIBLE);
                }
            }
        }

        public void onShowLess() {
            for (ViewItemNotification viewItemNotification : arrView) {
                viewItemNotification.closeAll();
                // The header stays visible so the collapsed group can still be expanded again.
                if (viewItemNotification instanceof ViewItemNotificationGroup) {
                    continue;
                }
                viewItemNotification.setVisibility(View.GONE);
            }
        }


        public void onClearAll() {
            // Clearing all passes the group model's whole list, not only the rows currently
            // visible.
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

    /**
     * Passing -1 to makeView appends the group's views at the end of the layout.
     */
    public GroupManager(LinearLayout layout, ItemGroupNotification group, GroupNotificationResult groupNotificationResult, MyScrollView myScrollView) {
        this.groupNotificationResult = groupNotificationResult;
        this.myScrollView = myScrollView;
        this.layout = layout;
        this.group = group;
        this.arrView = new ArrayList<>();
        this.makeView(-1);
    }

    /**
     * index is a child position in the layout and is handled as described on makeView.
     */
    public GroupManager(LinearLayout layout, ItemGroupNotification group, int index, GroupNotificationResult groupNotificationResult, MyScrollView myScrollView) {
        this.groupNotificationResult = groupNotificationResult;
        this.myScrollView = myScrollView;
        this.layout = layout;
        this.group = group;
        this.arrView = new ArrayList<>();
        this.makeView(index);
    }

    /**
     * When index is negative, views are appended. Otherwise they go in at index, or at 0 if it is
     * past the child count. A single notification gets one plain row. More notifications get a
     * group header for item 0, followed by rows that start hidden.
     */
    private void makeView(int index) {
        if (this.group.getArrNotification().size() == 1) {
            ViewItemNotification viewItemNotification = new ViewItemNotification(this.layout.getContext());
            viewItemNotification.setNotificationResult(this.notificationResult, this.myScrollView);
            viewItemNotification.setItemNotification(this.group.getApp(), this.group.getArrNotification().get(0));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The bottom margin is a fortieth of the screen width, using integer division. For
            // example, 1080 px gives 27 px, and the same spacing is used in every branch.
            layoutParams.setMargins(0, 0, 0, this.layout.getResources().getDisplayMetrics().widthPixels / 40);
            if (index < 0) {
                this.layout.addView(viewItemNotification, layoutParams);
            } else {
                try {
                    this.layout.addView(viewItemNotification, index, layoutParams);
                } catch (IndexOutOfBoundsException e) {
                    this.layout.addView(viewItemNotification, 0, layoutParams);
                }
            }
            this.arrView.add(viewItemNotification);
        } else if (index < 0) {
            // Appending in list order puts the header, made for i == 0, first and the rows below
            // it.
            for (int i = 0; i < this.group.getArrNotification().size(); i++) {
                ViewItemNotification viewItemNotification;
                if (i == 0) {
                    viewItemNotification = new ViewItemNotificationGroup(this.layout.getContext());
                    ((ViewItemNotificationGroup) viewItemNotification).setGroup(this.group.getApp(), this.group.getArrNotification());
                } else {
                    viewItemNotification = new ViewItemNotification(this.layout.getContext());
                    // Rows after the first start hidden, and onShowAll in the callback makes them
                    // visible.
                    viewItemNotification.setVisibility(View.GONE);
                    viewItemNotification.setItemNotification(this.group.getApp(), this.group.getArrNotification().get(i));
                }
                viewItemNotification.setNotificationResult(this.notificationResult, this.myScrollView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, this.layout.getResources().getDisplayMetrics().widthPixels / 40);
                this.layout.addView(viewItemNotification, layoutParams);
                this.arrView.add(viewItemNotification);
            }
        } else {
            // Each view is inserted at the same index, which pushes the earlier ones down. Going
            // from last to first leaves the header at index and the rows in list order below it.
            for (int i = this.group.getArrNotification().size() - 1; i >= 0; i--) {
                ViewItemNotification viewItemNotification;
                if (i == 0) {
                    viewItemNotification = new ViewItemNotificationGroup(this.layout.getContext());
                    ((ViewItemNotificationGroup) viewItemNotification).setGroup(this.group.getApp(), this.group.getArrNotification());
                } else {
                    viewItemNotification = new ViewItemNotification(this.layout.getContext());
                    viewItemNotification.setVisibility(View.GONE);
                    viewItemNotification.setItemNotification(this.group.getApp(), this.group.getArrNotification().get(i));
                }
                viewItemNotification.setNotificationResult(this.notificationResult, this.myScrollView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, this.layout.getResources().getDisplayMetrics().widthPixels / 40);
                try {
                    this.layout.addView(viewItemNotification, index, layoutParams);
                } catch (IndexOutOfBoundsException e) {
                    this.layout.addView(viewItemNotification, 0, layoutParams);
                }
                // In this branch arrView ends up in reverse list order, with the last row first
                // and the header last. Code that walks arrView sees that order, though the layout
                // shows the list order.
                this.arrView.add(viewItemNotification);
            }
        }
    }

    /**
     * When pkg is this group's app, every view of the group that is still a child of the layout is
     * detached, and the method returns true. arrView keeps its references, so notificationChange
     * is expected to follow and clear them.
     */
    public boolean checkPkg(String pkg) {
        boolean matches = pkg.equals(this.group.getApp().getPkg());
        if (matches) {
            for (ViewItemNotification viewItemNotification : this.arrView) {
                if (this.layout.indexOfChild(viewItemNotification) != -1) {
                    this.layout.removeView(viewItemNotification);
                }
            }
        }
        return matches;
    }

    /**
     * Drops the old view references whenever pkg matches. With a non-empty list it replaces the
     * model's notifications and rebuilds at index. With an empty list no views are made and the
     * model keeps its old list.
     */
    public void notificationChange(String pkg, int index, ArrayList<ItemNotification> arrNotification) {
        if (pkg.equals(this.group.getApp().getPkg())) {
            this.arrView.clear();
            if (arrNotification.size() > 0) {
                this.group.resetArr(arrNotification);
                this.makeView(index);
            }
        }
    }

    public void updateTime() {
        for (ViewItemNotification viewItemNotification : this.arrView) {
            viewItemNotification.updateTime();
        }
    }

    public int getIndexView() {
        // 100000 is returned when none of the group's views is in the layout. Callers comparing
        // positions therefore see such a group as lying after all the others.
        int minIndex = 100000;
        for (ViewItemNotification viewItemNotification : this.arrView) {
            int indexOfChild = this.layout.indexOfChild(viewItemNotification);
            if (indexOfChild != -1) {
                minIndex = Math.min(minIndex, indexOfChild);
            }
        }
        return minIndex;
    }

    public String getPkg() {
        return this.group.getApp().getPkg();
    }

    public long getTime() {
        return this.group.getTime();
    }

    /**
     * Closes any open row state, and the header also runs its own hide step. onShow only refreshes
     * the displayed times.
     */
    public void onHide() {
        for (ViewItemNotification viewItemNotification : this.arrView) {
            viewItemNotification.closeAll();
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
