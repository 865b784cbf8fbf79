/*
 * Turns the single notification row into a stacked group for one app, with two narrowing strips
 * under the row and a hidden header (ViewClearAllApp) above it. While collapsed, the header is
 * GONE and the strips show; a tap expands the group, hiding the strips, showing the header and
 * calling onShowAll. While expanded, a tap opens the shown notification and Clear clears just that
 * one; while collapsed, Clear clears the whole group through onClearAll. onHide collapses the
 * group again, and the swipe overrides move and animate the strips along with the row.
 */
package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.zalvabex.ilock.lockios.custom.ViewLayer;
import com.zalvabex.ilock.lockios.item.ItemApplication;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemNotification;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

import java.util.ArrayList;

public class ViewItemNotificationGroup extends ViewItemNotification {
    private final ViewClearAllApp viewClearAllApp;
    private final ViewLayer backLayer;
    private final ViewLayer frontLayer;
    /**
     * Number of notifications from setGroup; onHide shows the back strip again only when it is
     * over 2.
     */
    private int size;

    public ViewItemNotificationGroup(Context context) {
        super(context);
        int screenWidth = OtherUtils.getWidthScreen(context);
        // Animates the header and strips as their visibility changes.
        setLayoutTransition(new LayoutTransition());
        viewClearAllApp = new ViewClearAllApp(context);
        viewClearAllApp.setId(1900);
        viewClearAllApp.setVisibility(GONE);
        // Both header actions collapse the group first; only clear then asks for all of the app's
        // notifications to go.
        viewClearAllApp.setClearAppResult(new ViewClearAllApp.ClearAppResult() {
            @Override
            public void onClear() {
                onHide();
                notificationResult.onClearAll();
            }

            @Override
            public void onShowLess() {
                onHide();
            }
        });
        // The header is 13.8% of the width tall, 149 px at 1080 px.
        addView(viewClearAllApp, LayoutParams.MATCH_PARENT, (int) (screenWidth * 13.8f / 100));
        // The superclass added llItem with RelativeLayout.LayoutParams, so this cast holds. BELOW
        // then moves the row under the header.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llItem.getLayoutParams();
        layoutParams.addRule(BELOW, viewClearAllApp.getId());

        frontLayer = new ViewLayer(context);
        frontLayer.setId(1991);
        frontLayer.setColor(Color.parseColor("#b7efefef"));
        // The front strip is 88.2% wide and the back one 82.2%, each 2.1% tall, centred and
        // stacked below the row: 952 and 887 px wide and 22 px tall at 1080 px, narrower than the
        // row's 94%.
        RelativeLayout.LayoutParams la = new RelativeLayout.LayoutParams((int) (screenWidth * 88.2f / 100), (int) (screenWidth * 2.1f / 100));
        la.addRule(CENTER_HORIZONTAL);
        la.addRule(BELOW, llItem.getId());
        addView(frontLayer, la);

        backLayer = new ViewLayer(context);
        backLayer.setColor(Color.parseColor("#7cefefef"));
        RelativeLayout.LayoutParams lab = new RelativeLayout.LayoutParams((int) (screenWidth * 82.2f / 100), (int) (screenWidth * 2.1f / 100));
        lab.addRule(CENTER_HORIZONTAL);
        lab.addRule(BELOW, frontLayer.getId());
        addView(backLayer, lab);
    }

    public void setGroup(ItemApplication itemApplication, ArrayList<ItemNotification> itemNotifications) {
        // The list needs at least one item, since the first one is shown in the row.
        setItemNotification(itemApplication, itemNotifications.get(0));
        size = itemNotifications.size();
        viewClearAllApp.setName(itemApplication.getLabel());
        // Two items need one strip behind the row; any other count shows both.
        if (itemNotifications.size() == 2) {
            backLayer.setVisibility(GONE);
        } else {
            backLayer.setVisibility(VISIBLE);
        }
    }

    public void onHide() {
        // Reports the collapse first, then restores the collapsed look; the back strip returns
        // only for more than two items.
        notificationResult.onShowLess();
        viewClearAllApp.setVisibility(View.GONE);
        frontLayer.setVisibility(VISIBLE);
        if (size > 2) {
            backLayer.setVisibility(View.VISIBLE);
        }
        viewClearAllApp.resetLayout();
    }

    @Override
    void clearNotification() {
        // A GONE front strip means the group is expanded, so only the shown notification is
        // cleared; when collapsed, the group collapses, slides shut if open and is cleared as a
        // whole.
        if (frontLayer.getVisibility() == GONE) {
            super.clearNotification();
        } else {
            onHide();
            if (isOpen) close();
            notificationResult.onClearAll();
        }
    }

    @Override
    void openNotification() {
        // A visible header means the group is expanded, so the tap opens the notification;
        // otherwise the tap expands the group.
        if (viewClearAllApp.getVisibility() == View.VISIBLE) {
            super.openNotification();
        } else {
            viewClearAllApp.setVisibility(View.VISIBLE);
            frontLayer.setVisibility(GONE);
            backLayer.setVisibility(GONE);
            notificationResult.onShowAll();
        }
    }

    @Override
    public void onMove(float x) {
        // The superclass damped only its own copy of x, so the damping is recomputed here: -400
        // gives -316 for the strips too.
        super.onMove(x);
        if (x > 0) return;
        if (isOpen) return;
        if (Math.abs(x) > tranClear) {
            x = (-tranClear + (x + tranClear) / 3);
        }
        if (frontLayer.getVisibility() == VISIBLE) {
            frontLayer.setTranslationX(x);
        }
        if (backLayer.getVisibility() == VISIBLE) {
            backLayer.setTranslationX(x);
        }
    }

    @Override
    public void open() {
        // For a non-clearable item, super.open() already calls this class's close(), which resets
        // the strips; the check below then keeps them from sliding open.
        super.open();
        if(!notification.isClear){
            onClose();
            return;
        }
        if (frontLayer.getVisibility() == VISIBLE) {
            frontLayer.animate().translationX(-tranClear).setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }

        if (backLayer.getVisibility() == VISIBLE) {
            backLayer.animate().translationX(-tranClear).setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
    }

    @Override
    public void close() {
        super.close();
        // The strips follow the row back to 0.
        onClose();
    }

    private void onClose(){
        // Only visible strips are animated, matching the checks in open and onMove.
        if (frontLayer.getVisibility() == VISIBLE) {
            frontLayer.animate().translationX(0).setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
        if (backLayer.getVisibility() == VISIBLE) {
            backLayer.animate().translationX(0).setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
    }
}
