/*
 * Runs as an accessibility service that hosts a custom lock screen and notification panel through
 * LockAndNotificationManager. It feeds that panel screen on/off, wallpaper, configuration, volume
 * and media session events. onCreate registers a broadcast receiver and a settings observer and
 * prepares a tiny overlay view. onServiceConnected then builds the lock manager, starts media
 * session tracking and adds the overlay. Other components send commands as intents that
 * onStartCommand dispatches by an integer extra. Media session lists are debounced on the shared
 * handler, which picks one controller whose callback keeps metadata, status and progress current,
 * while musicControlResult sends the view's button presses back to that controller.
 */
package com.zalvabex.ilock.lockios.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvabex.ilock.lockios.lockscreen.MusicControlResult;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemGroupNotification;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemNotification;
import com.zalvabex.ilock.lockios.utils.CheckUtils;
import com.zalvabex.ilock.lockios.utils.FlashlightProvider;
import com.zalvabex.ilock.lockios.utils.MyShare;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ServiceControl extends AccessibilityService {
    /**
     * Created in onServiceConnected and nulled by releaseLock, so every path here null-checks it,
     * directly or through isViewLockExist.
     */
    private LockAndNotificationManager lockManager;
    /**
     * mediaChange records that metadata arrived while it could not be shown, so screen-on replays
     * it; screenOn follows the screen broadcasts and starts true; addViewScreen keeps the overlay
     * add and remove paired.
     */
    private boolean mediaChange, screenOn, addViewScreen;
    private BroadcastScreen broadcastScreen;
    private Handler handler;
    /**
     * Last non-empty session list from mediaChange, read later by rChooseMedia.
     */
    private List<MediaController> controllers;
    /**
     * Session currently followed; callback is registered on it, and it must be unregistered before
     * another one is chosen.
     */
    private MediaController mediaController;
    private MediaSessionManager msm;
    private SettingsContentObserver settingsContentObserver;
    private FlashlightProvider flashlightProvider;
    /**
     * Default dialer package, captured at each screen-off; while it is null or empty,
     * onAccessibilityEvent does nothing.
     */
    private String pkgCall;
    /**
     * True from onCreate until the first onServiceConnected, so the start-up lock and notification
     * refresh happen once per service instance.
     */
    private boolean isStart;
    /**
     * Layout, window manager and view of the 10x10 probe overlay used by rChangeScreen to detect
     * orientation.
     */
    private WindowManager.LayoutParams pScreen;
    private WindowManager manager;
    private View vScreen;

    /**
     * Passed to LockAndNotificationManager so the lock view's media buttons and seek bar drive the
     * chosen session.
     */
    private final MusicControlResult musicControlResult = new MusicControlResult() {
        @Override
        public void onControlMedia(String action) {
            // Commands are dropped unless a controller with transport controls and a playback
            // state exists. Any action but "data_play" or "data_pre" skips to the next track.
            if (action == null ||
                    mediaController == null ||
                    mediaController.getTransportControls() == null ||
                    mediaController.getPlaybackState() == null) {
                return;
            }
            // "data_play" toggles: pause when the session reports STATE_PLAYING, play in every
            // other state.
            if (action.equals("data_play")) {
                if (mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                    mediaController.getTransportControls().pause();
                } else {
                    mediaController.getTransportControls().play();
                }
            } else if (action.equals("data_pre")) {
                mediaController.getTransportControls().skipToPrevious();
            } else {
                mediaController.getTransportControls().skipToNext();
            }
        }

        @Override
        public void onSeekTo(long position) {
            if (mediaController == null || mediaController.getTransportControls() == null) {
                return;
            }
            mediaController.getTransportControls().seekTo(position);
        }
    };

    @Override
    public void onAccessibilityEvent(final AccessibilityEvent event) {
        if (lockManager == null || !lockManager.isLockEnable()) {
            return;
        }
        if (pkgCall == null || pkgCall.isEmpty()) {
            return;
        }
        // Only window state changes count; content or focus events within the same window are
        // ignored.
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }
        CharSequence packageName = event.getPackageName();
        // Events from this app's own windows are skipped, so showing the lock view does not
        // trigger a remove or add.
        if (packageName == null || packageName.toString().isEmpty() ||
                packageName.equals(getPackageName())) {
            return;
        }
        if (packageName.toString().equals(pkgCall)) {
            lockManager.removeViewLock();
        } else {
            lockManager.addViewLock();
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Built here rather than in onCreate because the accessibility connection must exist
        // before the lock views are set up.
        lockManager = new LockAndNotificationManager(this, musicControlResult);
        // Safe to pass now: onCreate has already created the flashlight provider.
        lockManager.getViewLockScreen().setFlashlightProvider(flashlightProvider);
        initMediaSession();
        if (isStart) {
            isStart = false;
            // The lock is shown only when it is enabled and a password has been stored; without a
            // password only the notification refresh can run.
            if (MyShare.enableLockScreen(this) && !MyShare.getPassword(this).isEmpty()) {
                lockManager.showLockScreen();
            }
            if (MyShare.enableNotification(this)) {
                updateNotificationLock();
            }
        }
        // Adds the orientation probe overlay 100 ms after connecting.
        new Handler().postDelayed(this::addViewScreen, 100);
    }

    /**
     * Adds the probe overlay once; the flag makes repeated calls no-ops, and window manager
     * exceptions are swallowed.
     */
    private void addViewScreen(){
        if (addViewScreen) return;
        addViewScreen = true;
        try {
            manager.addView(vScreen, pScreen);
        } catch (Exception ignored) { }
    }

    /**
     * Mirror of addViewScreen; only acts when the flag says the overlay was added.
     */
    private void removeViewScreen(){
        if (!addViewScreen) return;
        addViewScreen = false;
        try {
            manager.removeView(vScreen);
        } catch (Exception ignored) {}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isStart = true;
        screenOn = true;
        // The provider may report flash changes before onServiceConnected; the null check drops
        // those until the lock manager exists.
        flashlightProvider = new FlashlightProvider(this,
                    enable -> {
                        if (lockManager != null)
                            lockManager.getViewLockScreen().checkFlash(enable);
                    });
        broadcastScreen = new BroadcastScreen();
        // One receiver handles screen power, both wallpaper actions and configuration changes; see
        // BroadcastScreen.onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SET_WALLPAPER);
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(broadcastScreen, intentFilter);
        handler = new Handler();
        // onChange is posted to this service's handler, so it updates the views on the main thread.
        settingsContentObserver = new SettingsContentObserver(handler);
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI,
                true, settingsContentObserver);
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Tiny overlay whose on-screen position reveals orientation changes
        vScreen = new ImageView(this);
        pScreen = new WindowManager.LayoutParams();
        // On O and later the overlay uses the accessibility overlay type, which this service may
        // add without a separate draw permission; older releases use the system overlay type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pScreen.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            pScreen.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            pScreen.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        // The probe neither takes focus nor receives touches, so it never blocks input to the lock
        // view or other apps.
        pScreen.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        pScreen.format = PixelFormat.TRANSLUCENT;
        pScreen.x = 0;
        pScreen.y = 0;
        pScreen.width = 10;
        pScreen.height = 10;
        // Top-end gravity pins the probe to the right edge, so its left x follows the current
        // screen width.
        pScreen.gravity = Gravity.TOP | Gravity.END;
    }

    /**
     * Destroys the lock views and drops the reference, so later callbacks see null and skip their
     * work.
     */
    private void releaseLock() {
        if (lockManager != null) {
            lockManager.onDestroy();
            lockManager = null;
        }
    }

    /**
     * getActiveSessions needs the notification listener component, so MyServiceNotification is
     * passed. If the call throws, msm goes back to null and a later call starts over.
     */
    private void initMediaSession() {
        if (msm == null) {
            msm = (MediaSessionManager) getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
            ComponentName cn = new ComponentName(getApplicationContext(), MyServiceNotification.class);
            try {
                // The current sessions are processed before the listener is added, so the initial
                // state is not missed.
                mediaChange(msm.getActiveSessions(cn));
                msm.addOnActiveSessionsChangedListener(listener, cn);
            } catch (Exception e){
                msm = null;
            }
        }
    }

    private final MediaSessionManager.OnActiveSessionsChangedListener listener = this::mediaChange;

    @Override
    public void onDestroy() {
        // The session listener and the controller callback are dropped before the views, so no
        // media update reaches a destroyed lock manager.
        if (msm != null) {
            msm.removeOnActiveSessionsChangedListener(listener);
            msm = null;
            if (mediaController != null) {
                mediaController.unregisterCallback(callback);
                mediaController = null;
            }
        }
        // Cancels a pending controller choice so it cannot run after teardown.
        handler.removeCallbacks(rChooseMedia);
        unregisterReceiver(broadcastScreen);
        getApplicationContext()
                .getContentResolver()
                .unregisterContentObserver(settingsContentObserver);
        releaseLock();
        removeViewScreen();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        switch (intent.getIntExtra("data_id_notification", -1)) {
            case 3:
                // Code 3: replaces the whole notification list with the groups decoded from
                // "data_service", but only while the lock view can be shown.
                if (isViewLockExist()) {
                    String json = intent.getStringExtra("data_service");
                    if (json != null && !json.isEmpty()) {
                        // The anonymous TypeToken subclass keeps the generic element type that
                        // Gson needs to build ItemGroupNotification objects.
                        Type arrayType = new TypeToken<ArrayList<ItemGroupNotification>>() {
                        }.getType();
                        ArrayList<ItemGroupNotification> groups = new Gson().fromJson(json, arrayType);
                        if (groups != null) {
                            lockManager.getViewLockScreen().getViewNotification()
                                    .showAllNotification(groups);
                        }
                    }
                }
                break;
            case 5:
                // Code 5 asks the notification service to resend its notifications when the lock
                // screen is enabled.
                if (MyShare.enableLockScreen(this)) {
                    updateNotificationLock();
                }
                break;
            case 17:
                if (lockManager != null) {
                    lockManager.getViewLockScreen().updateTime();
                }
                break;
            case 9:
                // Code 9 follows the notification setting: when enabled, it calls addStart and
                // requests a refresh; when disabled, it calls removeStart.
                if (MyShare.enableNotification(this)) {
                    if (lockManager != null) {
                        lockManager.addStart();
                    }
                    updateNotificationLock();
                } else {
                    if (lockManager != null) {
                        lockManager.removeStart();
                    }
                }
                break;
            case 10:
                if (lockManager != null) {
                    lockManager.changeSizeNotification();
                }
                break;
            case 8:
                if (lockManager != null)
                    lockManager.getViewLockScreen().setPassSize(MyShare.getPassword(this).length());
                break;
            case 12:
                // Code 12 updates the notifications of a single package; pkg may be null and is
                // passed on as it is.
                String json = intent.getStringExtra("data_service");
                String pkg = intent.getStringExtra("data_pkg");
                if (json != null && !json.isEmpty()) {
                    Type arrayType = new TypeToken<ArrayList<ItemNotification>>() {
                    }.getType();
                    ArrayList<ItemNotification> notificationList = new Gson().fromJson(json, arrayType);
                    if (notificationList != null && lockManager != null) {
                        lockManager.getViewLockScreen().getViewNotification()
                                .changeNotification(pkg, notificationList);
                    }
                }
                break;
            case 16:
                if (lockManager != null)
                    lockManager.getWallpaper();
                break;
            case 7:
                if (lockManager != null) {
                    lockManager.showLockScreenWithAnim();
                }
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void updateNotificationLock() {
        // Sends a local broadcast with "data_service" 3 only while the notification listener runs,
        // so nothing is sent when it is off.
        if (CheckUtils.isNotificationServiceRunning(this)) {
            Intent intent = new Intent("com.zalvabex.ilock.lockios.action_notification");
            intent.putExtra("data_service", 3);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Debounces session changes: each new list cancels the pending rChooseMedia and reschedules it
     * one second later, so a burst of changes leads to one selection. An empty or null list
     * returns early and leaves the current controller and list in place.
     */
    private void mediaChange(List<MediaController> list) {
        if (!isViewLockExist()) {
            return;
        }
        if (list == null || list.size() == 0) {
            return;
        }
        controllers = list;
        handler.removeCallbacks(rChooseMedia);
        handler.postDelayed(rChooseMedia, 1000L);
    }

    private void makeMedia(MediaMetadata metadata) {
        // When the screen is off or the view cannot be shown, the flag is set instead of updating,
        // and the screen-on branch replays the controller's metadata.
        if (isViewLockExist() && screenOn) {
            mediaChange = false;
            lockManager.getViewLockScreen().getViewNotification()
                    .updateMetadata(metadata, mediaController);
        } else {
            mediaChange = true;
        }
    }

    private boolean isViewLockExist() {
        // Views are usable only when the manager exists, drawing over other apps is allowed, and
        // either the lock screen or notifications are enabled.
        return lockManager != null &&
                CheckUtils.checkCanDrawOtherApp(this) &&
                (MyShare.enableLockScreen(this) || MyShare.enableNotification(this));
    }

    /**
     * Sends the playback state together with the session's current volume; it is skipped while the
     * screen is off.
     */
    private void makeStatus(PlaybackState playbackState) {
        if (isViewLockExist() && screenOn) {
            lockManager.getViewLockScreen().getViewNotification().updateStatus(playbackState,
                    mediaController.getPlaybackInfo().getCurrentVolume());
        }
    }

    /**
     * Run 200 ms after a configuration change. Because the probe sits at the top-right, its x is
     * about the current width minus 10. If sizes[0] is 1080, a portrait x of 1070 gives portrait,
     * and a landscape x of 2330 gives landscape.
     */
    private final Runnable rChangeScreen = new Runnable() {
        @Override
        public void run() {
            int[] point = new int[2];
            vScreen.getLocationOnScreen(point);
            int[] sizes = MyShare.getSizes(ServiceControl.this);
            boolean isPortrait = point[0] <= sizes[0];
            if (lockManager != null) {
                lockManager.onChangeScreen(isPortrait);
            }
        }
    };

    /**
     * Picks the session to follow from controllers. Sessions with no state, STATE_NONE, -1 or
     * STATE_ERROR are skipped. The first usable one is taken only when none is held, and a playing
     * one always replaces it. mediaController is not cleared first, so the previous controller
     * stays unless a playing session appears.
     */
    private final Runnable rChooseMedia = new Runnable() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void run() {
            if (mediaController != null) {
                mediaController.unregisterCallback(callback);
            }
            for (MediaController controller : controllers) {
                if (controller.getPlaybackState() == null) {
                    continue;
                }
                int state = controller.getPlaybackState().getState();
                if (state == PlaybackState.STATE_NONE || state == -1 ||
                        state == PlaybackState.STATE_ERROR) {
                    continue;
                }
                if (mediaController == null) {
                    mediaController = controller;
                    continue;
                }
                switch (state) {
                    case PlaybackState.STATE_PLAYING:
                        mediaController = controller;
                        break;
                }
            }
            // Metadata is pushed first. Status and the progress loop start only when both metadata
            // and a playback state exist.
            if (mediaController != null) {
                mediaController.registerCallback(callback);
                if (mediaController.getMetadata() != null) {
                    makeMedia(mediaController.getMetadata());
                    if (mediaController.getPlaybackState() != null) {
                        if (mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                            // Removing before posting keeps a single progress loop, so
                            // back-to-back triggers do not update twice per second.
                            handler.removeCallbacks(rUpdateProgress);
                            handler.post(rUpdateProgress);
                        }
                        makeStatus(mediaController.getPlaybackState());
                    }
                }
            } else {
                if (isViewLockExist()) {
                    lockManager.getViewLockScreen().getViewNotification().endMedia();
                }
            }
        }
    };

    /**
     * Reposts itself every second while the screen is on and the session plays. The loop stops by
     * not reposting, and screen-on or a playing state change restarts it.
     */
    private final Runnable rUpdateProgress = new Runnable() {
        @Override
        public void run() {
            if (mediaController != null && mediaController.getPlaybackState() != null) {
                if (screenOn &&
                        mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                    handler.postDelayed(this, 1000L);
                    makeStatus(mediaController.getPlaybackState());
                }
            }
        }
    };

    /**
     * Registered only on mediaController; each handler checks it is still set and the views are
     * usable.
     */
    private final MediaController.Callback callback = new MediaController.Callback() {
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            // The dead session's callback is unregistered and the reference is cleared, so the
            // next session list can choose a new one.
            if (mediaController != null) {
                mediaController.unregisterCallback(callback);
                mediaController = null;
                if (isViewLockExist()) {
                    lockManager.getViewLockScreen().getViewNotification().endMedia();
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            if (state == null || mediaController == null ||
                    !isViewLockExist()) {
                return;
            }
            makeStatus(state);
            // A resumed play restarts the progress loop; pause or stop ends it at the next tick.
            if (screenOn && state.getState() == PlaybackState.STATE_PLAYING) {
                handler.removeCallbacks(rUpdateProgress);
                handler.post(rUpdateProgress);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            if (metadata == null || mediaController == null || !isViewLockExist()) {
                return;
            }
            makeMedia(metadata);
        }
    };

    private final class BroadcastScreen extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    screenOn = false;
                    if (isViewLockExist()) {
                        // Screen off: captures the dialer package so the dialer's window can hide
                        // the lock screen, then tells the view and shows the lock if enabled.
                        pkgCall = CheckUtils.appDefaultDialer(context);
                        lockManager.getViewLockScreen().onScreenOnOff(false);
                        if (MyShare.enableLockScreen(ServiceControl.this)) {
                            lockManager.showLockScreen();
                        }
                    }
                    break;
                case Intent.ACTION_SCREEN_ON:
                    // Screen on: restarts progress, replays metadata deferred by makeMedia,
                    // refreshes status, and ends the media section when no session is held.
                    screenOn = true;
                    if (CheckUtils.checkCanDrawOtherApp(ServiceControl.this)) {
                        if (mediaController != null && lockManager != null) {
                            if (mediaController.getPlaybackState() != null &&
                                    mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                                handler.removeCallbacks(rUpdateProgress);
                                handler.post(rUpdateProgress);
                            }
                            if (mediaChange && mediaController != null &&
                                    mediaController.getMetadata() != null) {
                                makeMedia(mediaController.getMetadata());
                            }
                            if (mediaController != null && mediaController.getPlaybackState() != null) {
                                makeStatus(mediaController.getPlaybackState());
                            }
                        }
                        if (lockManager != null) {
                            lockManager.getViewLockScreen().onScreenOnOff(true);
                            if (mediaController == null) {
                                lockManager.getViewLockScreen().getViewNotification().endMedia();
                            }
                        }
                    }
                    break;
                case Intent.ACTION_CONFIGURATION_CHANGED:
                    if (lockManager == null) {
                        return;
                    }
                    // Debounced like the session list, so rapid configuration changes cause one
                    // orientation check.
                    handler.removeCallbacks(rChangeScreen);
                    handler.postDelayed(rChangeScreen, 200L);
                    break;
                default:
                    // wallpaper set or changed
                    if (isViewLockExist()) {
                        lockManager.getWallpaper();
                    }
                    break;
            }
        }
    }

    /**
     * Pushes the music stream volume to the notification view whenever any system setting changes.
     */
    private class SettingsContentObserver extends ContentObserver {

        final private AudioManager audioManager;

        public SettingsContentObserver(Handler handler) {
            super(handler);
            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Volume is read again on each change rather than taken from the changed URI, so any
            // settings update yields the current value.
            int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (lockManager != null) {
                lockManager.getViewLockScreen().getViewNotification().updateVolume(value);
            }
        }
    }
}
