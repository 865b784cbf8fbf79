/*
 * Drives two overlay windows for a custom lock screen: a thin touch strip along the top and a
 * full-size lock view that slides down over the screen. Drags on the strip reach
 * OnSwipeLockScreen, whose touchResult callbacks attach the lock view, make it follow the finger,
 * then settle it fully shown or slide it back up and detach it. The addStart and addLock flags
 * track which window is attached, so adds and removes are guarded and may repeat. Clear and open
 * requests from the notification list go out as coded local broadcasts that MyServiceNotification
 * handles, and the wallpaper and a blurred copy, made on a worker thread, feed the lock view.
 */
package com.zalvabex.ilock.lockios.service;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.lockscreen.GroupNotificationResult;
import com.zalvabex.ilock.lockios.lockscreen.MusicControlResult;
import com.zalvabex.ilock.lockios.lockscreen.ViewLockScreen;
import com.zalvabex.ilock.lockios.lockscreen.custom.OnSwipeLockScreen;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewStart;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemNotification;
import com.zalvabex.ilock.lockios.utils.ActionUtils;
import com.zalvabex.ilock.lockios.utils.CheckUtils;
import com.zalvabex.ilock.lockios.utils.MyShare;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

import java.util.ArrayList;

public class LockAndNotificationManager {
    private final ViewLockScreen viewLockScreen;
    private final ViewStart vStartNotification;
    private final WindowManager manager;
    private final WindowManager.LayoutParams paramStart, pLock;
    private final ServiceControl myService;
    private boolean addStart, addLock;
    /**
     * Portrait screen height from MyShare.getSizes, fixed at construction; the lock view is hidden
     * at translationY -height and fully shown at 0, and onChangeScreen does not refresh this
     * value.
     */
    private final int height;
    /**
     * Blurred background written by the worker thread in getWallpaper and read by its Handler
     * callback; it keeps its earlier value when a new load computes nothing.
     */
    private Bitmap bmBg;
    /**
     * Callbacks from the strip's OnSwipeLockScreen; they also serve as the animation entry points
     * for showLockScreenWithAnim and openNotificationWithPasscode.
     */
    private final OnSwipeLockScreen.TouchResult touchResult = new OnSwipeLockScreen.TouchResult() {
        @Override
        public void onSwipeBottom() {
            viewLockScreen.updateStatusBar();
            if (MyShare.vibrationNotification(myService)) {
                ActionUtils.vibration(myService);
            }
            // Slides from wherever the drag left the view to fully shown in 400 ms, with no end
            // action, so the view stays attached afterwards.
            viewLockScreen.animate().
                    translationY(0)
                    .setDuration(400).withEndAction(null).start();
            viewLockScreen.onSwipeDownBg();
        }

        @Override
        public void onSwipeUp() {
            onCancel();
        }

        @Override
        public void onCancel() {
            // Slides the view one full height up, off screen, and only after the 400 ms animation
            // ends detaches it through startAnimLock, which also broadcasts anim_lock.
            viewLockScreen.animate().
                    translationY(-height)
                    .setDuration(400).withEndAction(() -> {
                        startAnimLock();
                        removeViewLock();
                    }).start();
            viewLockScreen.onSwipeUpBg();
        }

        @Override
        public void onMoveVertical(float y) {
            addViewLock();
            // Attaching on every move costs little because addViewLock returns at once when
            // already attached. The translation y - height puts the view's bottom edge at the
            // finger: with height 2000 and y 500 it sits at -1500, showing the lowest 500 px. A
            // non-positive y leaves the last position.
            if (y > 0) {
                viewLockScreen.setTranslationY(y - height);
                viewLockScreen.onTranY(y - height);
            }
        }

        @Override
        public void onCancelTouch() {
            // Lifting the finger without a clear swipe still completes the opening.
            onSwipeBottom();
        }
    };

    /**
     * Builds both views and their window parameters, applies the strip size and wallpaper, and
     * attaches only the strip, and only when notifications are enabled; the lock view is attached
     * later by a drag or a show call.
     */
    public LockAndNotificationManager(ServiceControl service, MusicControlResult musicControlResult) {
        myService = service;
        int[] sizes = MyShare.getSizes(service);
        int width = sizes[0];
        height = sizes[1];

        viewLockScreen = new ViewLockScreen(service);
        GroupNotificationResult groupNotificationResult = new GroupNotificationResult() {
            @Override
            public void onClearAllGroup(ArrayList<ItemNotification> arrItemNotification) {
                // Collects the keys of every notification in the cleared group and sends them as a
                // JSON string array under code 30, which the listener decodes and cancels in one
                // call.
                String[] keys = new String[arrItemNotification.size()];
                for (int i = 0; i < arrItemNotification.size(); i++) {
                    keys[i] = arrItemNotification.get(i).key;
                }
                Intent intent = new Intent("com.zalvabex.ilock.lockios.action_notification");
                intent.putExtra("data_service", 30);
                intent.putExtra("data_pkg", new Gson().toJson(keys));
                LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
            }

            @Override
            public void onClearNotification(ItemNotification itemNotification) {
                Intent intent = new Intent("com.zalvabex.ilock.lockios.action_notification");
                // Code 40 cancels a single notification by its key.
                intent.putExtra("data_service", 40);
                intent.putExtra("data_pkg", itemNotification.key);
                LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
            }

            @Override
            public void onOpenNotification(ItemNotification itemNotification) {
                viewLockScreen.openNotification(itemNotification);
            }

            @Override
            public void onClearAllNotification() {
                Intent intent = new Intent("com.zalvabex.ilock.lockios.action_notification");
                // Code 50 carries no key; the listener cancels every active notification.
                intent.putExtra("data_service", 50);
                LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
            }
        };
        viewLockScreen.getViewNotification().setNotificationResult(groupNotificationResult);
        viewLockScreen.setLockScreenCallback(this, musicControlResult);
        // The view starts one screen height above the top, where a drag or
        // showLockScreenWithAnim slides it in from.
        viewLockScreen.setTranslationY(-height);

        manager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        vStartNotification = new ViewStart(service);
        vStartNotification.setOnTouchListener(new OnSwipeLockScreen(myService, touchResult));

        paramStart = new WindowManager.LayoutParams();
        pLock = new WindowManager.LayoutParams();

        // From API 22 both windows use the accessibility overlay type; the strip stays
        // non-focusable so it never takes input away, while the lock window lacks that flag so it
        // can receive focus. Older releases use the system error type with translucent bars
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            paramStart.type = LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            paramStart.flags = LayoutParams.FLAG_NOT_FOCUSABLE |
                    LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            pLock.type = LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            pLock.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    LayoutParams.FLAG_FULLSCREEN;
        } else {
            paramStart.type = LayoutParams.TYPE_SYSTEM_ERROR;
            paramStart.flags = LayoutParams.FLAG_NOT_FOCUSABLE |
                    LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

            pLock.type = LayoutParams.TYPE_SYSTEM_ERROR;
            pLock.flags = LayoutParams.FLAG_NOT_FOCUSABLE |
                    LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        paramStart.format = PixelFormat.TRANSLUCENT;
        paramStart.gravity = Gravity.START | Gravity.TOP;

        pLock.gravity = Gravity.START | Gravity.TOP;
        pLock.format = PixelFormat.TRANSLUCENT;

        // The lock window starts at portrait width and height; onChangeScreen swaps them for
        // landscape.
        pLock.width = width;
        pLock.height = height;

        changeSizeNotification();
        getWallpaper();
        if (MyShare.enableNotification(service)) {
            addStart();
        }
    }

    /**
     * Sizes from MyShare.getSizes are taken as portrait width then height, so landscape swaps
     * them: sizes {1080, 2340} give a 2340 by 1080 window. The layout is only updated while
     * attached; otherwise the new size applies at the next addView.
     */
    public void onChangeScreen(boolean isPortrait) {
        int[] sizes = MyShare.getSizes(myService);
        if (isPortrait) {
            pLock.width = sizes[0];
            pLock.height = sizes[1];
        } else {
            pLock.width = sizes[1];
            pLock.height = sizes[0];
        }
        if (addLock)
            manager.updateViewLayout(viewLockScreen, pLock);
        viewLockScreen.onChangeScreen(isPortrait);
    }

    public void addStart() {
        // The flag is set before addView and cleared again if adding throws, so a failed attach
        // can be retried by a later call.
        if (!addStart) {
            addStart = true;
            try {
                manager.addView(vStartNotification, paramStart);
            } catch (Exception ignored) {
                addStart = false;
            }
        }
    }

    public void removeStart() {
        // The flag is cleared first, so a failing removeView is not retried.
        if (addStart) {
            addStart = false;
            try {
                manager.removeView(vStartNotification);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Resets the view above the screen before attaching so the animation starts from fully hidden,
     * then runs the same settle path as a finished drag, including the optional vibration.
     */
    public void showLockScreenWithAnim() {
        viewLockScreen.setTranslationY(-height);
        addViewLock();
        touchResult.onSwipeBottom();
    }

    /**
     * Shows the lock without animation: when not attached the view is placed at 0 and attached;
     * when already attached only its status bar and lock state are refreshed and its position is
     * left as it is.
     */
    public void showLockScreen() {
        viewLockScreen.updateStatusBar();
        viewLockScreen.setLockScreen();
        if (!addLock) {
            viewLockScreen.setTranslationY(0);
            viewLockScreen.onTranY(0);
            addViewLock();
        }
    }

    public void addViewLock() {
        if (!addLock) {
            addLock = true;
            // Made visible before adding because removeViewLock leaves it GONE.
            viewLockScreen.setVisibility(View.VISIBLE);
            try {
                manager.addView(viewLockScreen, pLock);
            } catch (Exception ignored) {
                addLock = false;
            }
        }
    }

    public void removeViewLock() {
        if (addLock) {
            addLock = false;
            viewLockScreen.setVisibility(View.GONE);
            try {
                manager.removeView(viewLockScreen);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sets the visible background synchronously and the blurred copy asynchronously. With storage
     * read permission, wallpaper status 1 uses the system wallpaper and any other status uses the
     * saved path when it is non-empty; without permission the bundled default image is used. Each
     * call starts a new thread.
     */
    public void getWallpaper() {
        Drawable drawable = null;
        if (CheckUtils.checkPer(myService, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            int status = MyShare.getStatusWallpaper(myService);
            if (status == 1) {
                WallpaperManager wpm = WallpaperManager.getInstance(myService);
                drawable = wpm.getDrawable();
                viewLockScreen.setBg(drawable);
            } else {
                String wallpaper = MyShare.getWallpaper(myService);
                if (!wallpaper.isEmpty()) {
                    viewLockScreen.setBg(wallpaper);
                }
            }
            //blur
            Handler handler = new Handler(msg -> {
                if (bmBg != null) {
                    viewLockScreen.setBgBlur(bmBg);
                }
                return true;
            });
            Drawable finalDrawable = drawable;
            new Thread(() -> {
                // Status 1 blurs the system wallpaper; status 3 blurs the saved file, or the
                // bundled default when no path is stored; any other status computes nothing and
                // bmBg keeps its earlier value, which the handler then applies if non-null.
                if (status == 1 && finalDrawable != null) {
                    Bitmap bitmap = OtherUtils.drawableToBitmap(myService, finalDrawable);
                    bmBg = OtherUtils.fastBlur(bitmap, 0.2f, 30);
                } else if (status == 3) {
                    String path = MyShare.getWallpaper(myService);
                    if (path.isEmpty()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 4 decodes the default image at a quarter of each
                        // dimension, one sixteenth of its pixels, before blurring.
                        options.inSampleSize = 4;
                        options.inDither = false;
                        options.inPurgeable = true;
                        bmBg = OtherUtils.fastBlur(BitmapFactory.decodeResource(myService.getResources(), R.drawable.im_bg_def, options), 0.2f, 30);
                    } else {
                        try {
                            bmBg = OtherUtils.fastBlur(BitmapFactory.decodeFile(path), 0.2f, 30);
                        } catch (Exception ignored) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;
                            options.inDither = false;
                            options.inPurgeable = true;
                            bmBg = OtherUtils.fastBlur(BitmapFactory.decodeResource(myService.getResources(), R.drawable.im_bg_def, options), 0.2f, 30);
                        }
                    }
                }
                handler.sendEmptyMessage(1);
            }).start();
        } else {
            // Without permission the default image serves as both the plain and the blurred
            // background.
            viewLockScreen.setBg(R.drawable.im_bg_def);
            // blur
            Handler handler = new Handler(msg -> {
                if (bmBg != null) {
                    viewLockScreen.setBgBlur(bmBg);
                }
                return true;
            });
            new Thread(() -> {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                options.inDither = false;
                options.inPurgeable = true;
                bmBg = OtherUtils.fastBlur(BitmapFactory.decodeResource(myService.getResources(), R.drawable.im_bg_def, options), 0.2f, 30);
                handler.sendEmptyMessage(1);
            }).start();
        }
    }

    /**
     * Reads strip width, height and color from settings. While detached, only the parameters are
     * stored for the next addView; while attached, the window is relaid out only when width or
     * height differ, and changeHeight is called only for a height change.
     */
    public void changeSizeNotification() {
        int[] sizes = MyShare.getSizeNotification(myService);
        vStartNotification.setColor(sizes[2]);
        if (!addStart) {
            paramStart.width = sizes[0];
            paramStart.height = sizes[1];
        } else {
            boolean changeHeight = paramStart.height != sizes[1];
            if (paramStart.width != sizes[0] || changeHeight) {
                paramStart.width = sizes[0];
                paramStart.height = sizes[1];
                try {
                    manager.updateViewLayout(vStartNotification, paramStart);
                    if (changeHeight) {
                        vStartNotification.changeHeight();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Slides the lock view away first, then asks the listener with code 60 to send the
     * notification's content intent and cancel it.
     */
    public void openNotificationWithPasscode(ItemNotification item) {
        touchResult.onCancel();

        Intent intent = new Intent("com.zalvabex.ilock.lockios.action_notification");
        intent.putExtra("data_service", 60);
        intent.putExtra("data_pkg", item.key);
        LocalBroadcastManager.getInstance(myService).sendBroadcast(intent);
    }

    public ViewLockScreen getViewLockScreen() {
        return viewLockScreen;
    }

    /**
     * Detaches the lock view and broadcasts anim_lock for other receivers to run the locking
     * animation.
     */
    public void startAnimLock() {
        removeViewLock();
        LocalBroadcastManager.getInstance(myService).sendBroadcast(new Intent("com.zalvabex.ilock.lockios.anim_lock"));
    }

    /**
     * Both removals check their flags, so calling this when a window is already detached does
     * nothing for that window.
     */
    public void onDestroy() {
        removeViewLock();
        removeStart();
    }

    public boolean isLockEnable() {
        return viewLockScreen.isLockPass();
    }
}
