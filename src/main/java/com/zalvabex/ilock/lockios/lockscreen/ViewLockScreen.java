/*
 * Builds the full-screen lock screen in code: stacked blur, background and dimming layers, a
 * scrolling notification column, a clock, camera and flashlight buttons, a passcode pad and a
 * status strip. A swipe listener on the bottom open strip drives the anonymous touch callback.
 * That callback either slides the whole view up or, when a password is set and the screen is
 * locked, fades the controls out and the pad in. The shared fields isLock, password, lockPass and
 * action pick the path. A pending camera or notification action is remembered until the passcode
 * matches, then run by setUnlockScreen.
 */
package com.zalvabex.ilock.lockios.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.MyScrollView;
import com.zalvabex.ilock.lockios.lockscreen.custom.OnSwipeLockScreen;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewOpen;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewPadNumber;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewPassResult;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewStatusBarLock;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewTime;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemNotification;
import com.zalvabex.ilock.lockios.service.LockAndNotificationManager;
import com.zalvabex.ilock.lockios.utils.ActionUtils;
import com.zalvabex.ilock.lockios.utils.CheckUtils;
import com.zalvabex.ilock.lockios.utils.FlashlightProvider;
import com.zalvabex.ilock.lockios.utils.MyShare;
import com.zalvabex.ilock.lockios.utils.OtherUtils;
import com.zalvabex.ilock.lockios.utils.UtilsPin;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class ViewLockScreen extends RelativeLayout {
    /**
     * Pending-action codes stored in action: what to run once the passcode is accepted, or right
     * away when there is no passcode.
     */
    private static final int ACTION_NULL = 0;
    private static final int ACTION_CAMERA = 1;
    private static final int ACTION_NOTIFICATION = 2;

    private int action;
    /**
     * Gesture callback given to the swipe listener on viewOpen and also called directly by the
     * passcode pad and showPassword, so each branch reads the current isLock and password.
     */
    private final OnSwipeLockScreen.TouchResult touchResult = new OnSwipeLockScreen.TouchResult() {
        @Override
        public void onSwipeBottom() {
            onCancel();
        }

        @Override
        public void onSwipeUp() {
            // Locked with a passcode: the view stays in place and cross-fades to the pad.
            // Otherwise the whole view slides up by its height and onHide runs when the animation
            // ends.
            if (!password.isEmpty() && isLock) {
                // Re-applies the immersive full-screen flags while the pad is shown.
                setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_FULLSCREEN
                        | SYSTEM_UI_FLAG_IMMERSIVE);
                imFlash.animate().alpha(0).setDuration(300).start();
                imCamera.animate().alpha(0).setDuration(300).start();
                vNotification.animate().alpha(0).setDuration(300).start();
                viewTime.animate().alpha(0).setDuration(300).start();
                viewPasswordNumber.animate().alpha(1).setDuration(300).start();
            } else {
                animate().translationY(-getHeight()).setDuration(400).withEndAction(
                        ViewLockScreen.this::onHide
                ).start();
            }
            // The background layers animate in both branches; onSwipeUpBg chooses sliding or
            // dimming from lockPass.
            onSwipeUpBg();
        }

        @Override
        public void onCancel() {
            // Restarts the open strip only while locked, after onMoveVertical stopped it with
            // onCancelAnim.
            if (isLock)
                viewOpen.onStart();
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_FULLSCREEN
                    | SYSTEM_UI_FLAG_IMMERSIVE);
            // Reverses the swipe-up. The pad is set GONE only after its fade-out ends, so the fade
            // stays visible.
            if (!password.isEmpty() && isLock) {
                imFlash.animate().alpha(1).setDuration(400).start();
                imCamera.animate().alpha(1).setDuration(400).start();
                vNotification.animate().alpha(1).setDuration(400).start();
                viewTime.animate().alpha(1).setDuration(400).start();
                viewPasswordNumber.animate().alpha(0).setDuration(400).withEndAction(
                        () -> viewPasswordNumber.setVisibility(GONE)
                ).start();
            } else
                animate().translationY(0).setDuration(400).start();
            onSwipeDownBg();
        }

        @Override
        public void onMoveVertical(float tranY) {
            // Any drag stops the open strip's running animation first.
            viewOpen.onCancelAnim();
            // Only upward drags (negative tranY) have an effect; downward movement is ignored
            // here.
            if (tranY < 0) {
                if (!password.isEmpty() && isLock) {
                    // Controls fade four times faster than the drag. On a 2000 px tall view, a 250
                    // px drag gives 1 - 1000/2000 = 0.5, and 500 px or more clamps to 0; the pad
                    // gets the opposite alpha.
                    float alpha = 1 - ((Math.abs(tranY) * 4) / getHeight());
                    alpha = alpha < 0 ? 0 : alpha > 1 ? 1 : alpha;
                    imFlash.setAlpha(alpha);
                    imCamera.setAlpha(alpha);
                    vNotification.setAlpha(alpha);
                    viewTime.setAlpha(alpha);
                    // The pad starts GONE, so the first upward movement makes it visible before
                    // its alpha rises.
                    if (viewPasswordNumber.getVisibility() == GONE)
                        viewPasswordNumber.setVisibility(VISIBLE);
                    viewPasswordNumber.setAlpha(1 - alpha);
                } else
                    setTranslationY(tranY);
                // Always forwards to onTranY, which fades the background and, when lockPass is
                // false, also moves this view.
                onTranY(tranY);
            }
        }

        @Override
        public void onCancelTouch() {
            // Releasing the touch is treated as a completed swipe up.
            onSwipeUp();
        }
    };
    /**
     * True from setLockScreen until setUnlockScreen; gates the passcode path and the open strip.
     */
    private boolean isLock;
    /**
     * True only when locked with a non-empty password; picks dimming over sliding for the
     * background layers.
     */
    private boolean lockPass;
    private final MyScrollView myScrollView;
    private final ViewOpen viewOpen;
    private final ViewStatusBarLock viewStatusBarLock;
    private final ImageView imBg;
    private final ImageView imBlur;
    private final View vBlack;
    private final WifiManager wifiManager;
    private final ViewTime viewTime;
    private final ViewShowNotification vNotification;
    private final ViewPadNumber viewPasswordNumber;
    private final ImageView imCamera;
    private final ImageView imFlash;
    /**
     * Must be set through setFlashlightProvider before the flash button is long-pressed, because
     * the listener calls it directly.
     */
    private FlashlightProvider flashlightProvider;
    /**
     * Notification waiting for the passcode; cleared once opened or when the pad is cancelled.
     */
    private ItemNotification itemNotification;
    /**
     * Set by setLockScreenCallback; onHide and notification opening both call it.
     */
    private LockAndNotificationManager lockManager;
    /**
     * Loaded in setLockScreen; an empty value means swipes unlock without the pad.
     */
    private String password;

    public void setFlashlightProvider(FlashlightProvider flashlightProvider) {
        this.flashlightProvider = flashlightProvider;
        // Syncs the flash icon with the provider's current state as soon as the provider arrives.
        checkFlash(flashlightProvider.isOn());
    }

    @SuppressLint("ClickableViewAccessibility")
    public ViewLockScreen(Context context) {
        super(context);
        // Read by updateStatusBar for the Wi-Fi indicator.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        setBackgroundColor(Color.BLACK);

        setPadding(0, 1, 0, 1);

        // Children are added back to front: blur image, then the sharp background, then the
        // dimming layer. Fading imBg therefore reveals the blur underneath.
        imBlur = new ImageView(context);
        imBlur.setImageResource(R.drawable.im_bg_def);
        imBlur.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imBlur, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        imBg = new ImageView(context);
        imBg.setImageResource(R.drawable.im_bg_def);
        imBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imBg, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        vBlack = new View(context);
        vBlack.setBackgroundColor(Color.parseColor("#50000000"));
        // 0.3 is the resting alpha that setLockPass and onSwipeDownBg restore.
        vBlack.setAlpha(0.3f);
        addView(vBlack, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        password = "";
        // Returns true for every touch, so this view consumes any touch that reaches it.
        setOnTouchListener((view, motionEvent) -> true);
        myScrollView = new MyScrollView(context);
        // The id is needed because the clock's START_OF layout rule refers to the scroll view.
        myScrollView.setId(1233333);
        myScrollView.setVerticalScrollBarEnabled(false);
        myScrollView.setFillViewport(true);
        OverScrollDecoratorHelper.setUpOverScroll(myScrollView);
        vNotification = new ViewShowNotification(context);
        myScrollView.addView(vNotification, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        viewOpen = new ViewOpen(context);
        viewOpen.setId(1222);
        // The swipe listener on the bottom strip is where the touchResult gestures start.
        viewOpen.setOnTouchListener(new OnSwipeLockScreen(context, touchResult));

        int wScreen = OtherUtils.getWidthScreen(getContext());

        // Icon padding is a share of the screen width; for example, 3.7% of 1080 px gives 39 px.
        int pImCam = (int) ((wScreen * 3.7f) / 100);

        viewTime = new ViewTime(context);
        viewTime.setVisibility(GONE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Top margin of 8% of the width, also used as the status strip's height.
        int marTop = wScreen * 8 / 100;
        layoutParams.setMargins(0, marTop, 0, 0);
        layoutParams.addRule(RelativeLayout.START_OF, myScrollView.getId());
        addView(viewTime, layoutParams);

        imCamera = new ImageView(context);
        imCamera.setBackgroundResource(R.drawable.sel_im_lock);
        imCamera.setPadding(pImCam, pImCam, pImCam, pImCam);
        imCamera.setImageResource(R.drawable.ic_camera_while);

        int pImFlash = (int) ((wScreen * 3.2f) / 100);

        imFlash = new ImageView(context);
        imFlash.setBackgroundResource(R.drawable.sel_im_lock);
        imFlash.setPadding(pImFlash, pImFlash, pImFlash, pImFlash);
        imFlash.setImageResource(R.drawable.ic_flash);

        // A long press, not a tap, triggers the camera; with a passcode set, it goes through the
        // pad first.
        imCamera.setOnLongClickListener(view -> {
            showPassword(ACTION_CAMERA);
            return true;
        });
        // A long press toggles the flashlight; the icon changes only when checkFlash is called.
        imFlash.setOnLongClickListener(view -> {
            if (flashlightProvider.isOn())
                flashlightProvider.turnFlashlightOff();
            else
                flashlightProvider.turnFlashlightOn();
            return true;
        });

        viewPasswordNumber = new ViewPadNumber(context);
        // The pad's digit count comes from the stored password's length at construction;
        // setPassSize changes it later.
        setPassSize(MyShare.getPassword(context).length());
        viewPasswordNumber.setVisibility(GONE);
        viewPasswordNumber.setAlpha(0);
        viewPasswordNumber.setViewPassResult(new ViewPassResult() {
            @Override
            public void onCancel() {
                // Cancelling the pad reverses the swipe and drops any pending camera or
                // notification action.
                touchResult.onCancel();
                action = ACTION_NULL;
                if (itemNotification != null)
                    itemNotification = null;
            }

            @Override
            public void onResultPass(String p) {
                // A wrong entry stays on the pad. A match unlocks first, so isLock is already
                // false when onSwipeUp runs and the view slides away instead of showing the pad
                // again.
                if (!p.equals(password)) {
                    viewPasswordNumber.onPassError();
                } else {
                    setUnlockScreen();
                    touchResult.onSwipeUp();
                }
            }
        });

        // Buttons are 13% of the width with a 12% side margin, and the bottom margin equals the
        // button size. On a 1080 px screen that is a 140 px button with a 129 px side margin.
        int wImIc = (int) ((wScreen * 13f) / 100);
        int pIm = (int) ((wScreen * 12f) / 100);
        // The scroll view is one screen width wide and pinned to the end edge, so the end margin
        // from onChangeScreen shifts it.
        LayoutParams layoutParamsS = new LayoutParams(wScreen, LayoutParams.MATCH_PARENT);
        layoutParamsS.addRule(RelativeLayout.ALIGN_PARENT_END);
        addView(myScrollView, layoutParamsS);

        // The open strip is a bottom band whose height is 20% of the screen width.
        LayoutParams layoutParamsOpen = new LayoutParams(LayoutParams.MATCH_PARENT, wScreen * 2 / 10);
        layoutParamsOpen.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(viewOpen, layoutParamsOpen);


        LayoutParams layoutParamsIM = new LayoutParams(wImIc, wImIc);
        layoutParamsIM.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsIM.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParamsIM.setMargins(0, 0, pIm, wImIc);
        addView(imCamera, layoutParamsIM);

        LayoutParams layoutParamsF = new LayoutParams(wImIc, wImIc);
        layoutParamsF.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsF.setMargins(pIm, 0, 0, wImIc);
        addView(imFlash, layoutParamsF);

        // The pad is added after the controls so it draws above them.
        addView(viewPasswordNumber, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        viewStatusBarLock = new ViewStatusBarLock(context);
        // The status strip is added last, on top of everything, using the clock's top margin as
        // its height.
        addView(viewStatusBarLock, LayoutParams.MATCH_PARENT, marTop);
    }

    /**
     * Switches between two layouts. With isChange, the scroll view has no margin and this clock is
     * hidden. Otherwise this clock shows and the scroll view gets an end-side margin.
     */
    public void onChangeScreen(boolean isChange) {
        int sizes[] = MyShare.getSizes(getContext());

        LayoutParams layoutParams = (LayoutParams) myScrollView.getLayoutParams();
        if (isChange) {
            layoutParams.setMargins(0, 0, 0, 0);
            viewTime.setVisibility(GONE);
        } else {
            viewTime.setVisibility(VISIBLE);
            // The margin is half the gap between sizes[1]/2 and sizes[0]; for example, {1080,
            // 2400} gives (1200 - 1080)/2 = 60. If that result is zero or negative, 8% of sizes[0]
            // is used.
            int m = (sizes[1] / 2 - sizes[0]) / 2;
            layoutParams.setMargins(0, 0, m <= 0 ? ((sizes[0] * 8) / 100) : m, 0);
        }
        myScrollView.setLayoutParams(layoutParams);

        // The notification column's own clock shows exactly when this one is hidden, because it
        // receives the same flag.
        vNotification.onChangeScreen(isChange);
        viewPasswordNumber.onChangeScreen(isChange);
    }

    /**
     * Runs when the slide-up finishes. It notifies lockManager, hides the notification groups and
     * scrolls to the top. If the pad was showing, it also resets the pad and restores the control
     * alphas.
     */
    private void onHide() {
        lockManager.startAnimLock();
        vNotification.onHide();
        myScrollView.fullScroll(View.FOCUS_UP);
        if (viewPasswordNumber.getVisibility() == VISIBLE) {
            viewPasswordNumber.reset();
            viewPasswordNumber.setAlpha(0);
            viewPasswordNumber.setVisibility(GONE);
            vNotification.setAlpha(1);
            viewTime.setAlpha(1);
            imFlash.setAlpha(1);
            imCamera.setAlpha(1);
        }
    }

    public void updateStatusBar() {
        viewStatusBarLock.updateAll(CheckUtils.hasMobileData(getContext()), wifiManager.isWifiEnabled(),
                UtilsPin.getItemStatusBattery(getContext()));
    }

    public void onScreenOnOff(boolean isOpen) {
        // The open strip is active only while the screen is on and locked.
        viewOpen.setScreen(isOpen && isLock);
        if (!isOpen) {
            if (viewPasswordNumber.getVisibility() == VISIBLE) {
                viewPasswordNumber.reset();
                viewPasswordNumber.setAlpha(0);
                viewPasswordNumber.setVisibility(GONE);
            }
            // Unlike onHide, the alphas are restored even when the pad was not visible.
            vNotification.setAlpha(1);
            viewTime.setAlpha(1);
            imFlash.setAlpha(1);
            imCamera.setAlpha(1);
            vNotification.onHide();
            myScrollView.fullScroll(View.FOCUS_UP);
        } else {
            viewTime.updateDate();
            vNotification.onShow();
        }
    }

    public ViewShowNotification getViewNotification() {
        return vNotification;
    }

    /**
     * Call this before any swipe can hide the view or a notification is opened, because both paths
     * use lockManager.
     */
    public void setLockScreenCallback(LockAndNotificationManager lockManager, MusicControlResult pushAction) {
        this.lockManager = lockManager;
        vNotification.setMusicCallback(pushAction, myScrollView);
    }

    public void setLockScreen() {
        // Re-reads the stored password on every lock, so a changed password applies from the next
        // lock; lockPass follows whether it is non-empty.
        password = MyShare.getPassword(getContext());
        isLock = true;
        setLockPass(!password.isEmpty());
    }

    public void setUnlockScreen() {
        isLock = false;
        setLockPass(false);
        // Lock state is cleared first, then the pending action runs: the camera opens, or the held
        // notification is handed to the manager and cleared.
        if (action == ACTION_CAMERA)
            openCamera();
        else if (action == ACTION_NOTIFICATION) {
            action = ACTION_NULL;
            lockManager.openNotificationWithPasscode(itemNotification);
            itemNotification = null;
        }
    }

    public void setLockPass(boolean lockPass) {
        this.lockPass = lockPass;

        // Returns the background layers to their resting state before the children update their
        // lock display.
        imBg.setAlpha(1f);
        imBg.setTranslationY(0);
        imBlur.setTranslationY(0);
        vBlack.setAlpha(0.3f);

        vNotification.setLockStatus(lockPass);
        viewTime.setLockStatus(lockPass);
    }

    public void checkFlash(boolean isOpen) {
        if (isOpen) {
            imFlash.setBackgroundResource(R.drawable.sel_flash_on);
            imFlash.setImageResource(R.drawable.ic_flash_black);
        } else {
            imFlash.setBackgroundResource(R.drawable.sel_im_lock);
            imFlash.setImageResource(R.drawable.ic_flash);
        }
    }

    private void showPassword(int action) {
        this.action = action;
        // With a passcode, a -1 px drag makes the pad visible before onSwipeUp fades it in, and
        // the action waits for a correct entry. Without one, the action runs at once and onSwipeUp
        // slides the view away.
        if (!password.isEmpty() && isLock)
            touchResult.onMoveVertical(-1);
        else {
            if (action == ACTION_CAMERA) {
                openCamera();
            } else if (action == ACTION_NOTIFICATION) {
                this.action = ACTION_NULL;
                lockManager.openNotificationWithPasscode(itemNotification);
                itemNotification = null;
            }
        }
        touchResult.onSwipeUp();
    }

    private void openCamera() {
        action = ACTION_NULL;
        ActionUtils.openCameraDefault(getContext());
    }

    public void openNotification(ItemNotification noti) {
        // Sends notification opening through the same passcode flow as the camera.
        itemNotification = noti;
        showPassword(ACTION_NOTIFICATION);
    }

    public void setPassSize(int length) {
        viewPasswordNumber.setPassSize(length);
    }

    public void onTranY(float tranY) {
        // Without passcode lock, the view follows the drag while both images move by the opposite
        // amount, so they stay still on screen. With a passcode, only the dimming changes.
        if (!lockPass) {
            vBlack.setAlpha(0.3f);
            setTranslationY(tranY);
            imBg.setTranslationY(-tranY);
            imBlur.setTranslationY(-tranY);
        }
        // The background fades at three times the drag rate; 300 px on an 1800 px view gives 1 -
        // 900/1800 = 0.5.
        float alpha = 1 - ((Math.abs(tranY) * 3) / getHeight());

        alpha = alpha < 0 ? 0 : alpha > 1 ? 1 : alpha;
        imBg.setAlpha(alpha);

        if (lockPass) {
            // With a passcode, the dimming layer takes the inverse alpha, held between 0.3 and 1,
            // so the screen darkens as the background fades.
            alpha = 1 - alpha;
            alpha = alpha > 1 ? 1 : alpha < 0.3f ? 0.3f : alpha;
            vBlack.setAlpha(alpha);
        }
    }

    public void onSwipeDownBg() {
        imBg.animate().translationY(0).alpha(1).setDuration(400).start();
        imBlur.animate().translationY(0).setDuration(400).start();
        // Dimming is animated back only in passcode mode; otherwise onTranY already holds it at
        // 0.3.
        if (lockPass)
            vBlack.animate().alpha(0.3f).setDuration(400).start();
    }

    public void onSwipeUpBg() {
        // Without a passcode, both images slide down by the view height, countering the view's own
        // upward slide. With one, the sharp image fades out and the dimming goes fully opaque.
        if (!lockPass) {
            imBg.animate().translationY(getHeight()).alpha(0).setDuration(400).start();
            imBlur.animate().translationY(getHeight()).setDuration(400).start();
        } else {
            imBg.animate().alpha(0).setDuration(400).start();
            vBlack.animate().alpha(1f).setDuration(400).start();
        }
    }

    public void setBg(Drawable drawable) {
        imBg.setImageDrawable(drawable);
    }

    public void setBg(String url) {
        // Loads asynchronously into the sharp layer only; the blur layer is set separately through
        // setBgBlur.
        Glide.with(getContext()).load(url).into(imBg);
    }

    public void setBg(int resId) {
        imBg.setImageResource(resId);
    }

    public void setBgBlur(Bitmap bitmap) {
        imBlur.setImageBitmap(bitmap);
    }

    public void updateTime() {
        viewTime.updateTimeFormat();
        vNotification.updateTime();
    }

    public boolean isLockPass() {
        return lockPass;
    }
}
