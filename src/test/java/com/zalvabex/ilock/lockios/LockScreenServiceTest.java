/*
 * Tests drive the real ServiceControl through Robolectric. Each test stores settings with MyShare,
 * starts the service with start(), then sends screen, configuration and command intents and
 * inspects the overlay windows the service added. setUp fixes the stored screen size at 720×1280
 * and allows overlays, and tearDown clears the gravity switch, so no test leaks that state into
 * the next. Helpers find windows in the window manager shadow and views inside them by type,
 * drawable resource or label. They render views to read pixels and synthesize touches that share
 * one down time.
 */
package com.zalvabex.ilock.lockios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvabex.ilock.lockios.custom.ViewItem;
import com.zalvabex.ilock.lockios.lockscreen.ViewLockScreen;
import com.zalvabex.ilock.lockios.lockscreen.ViewShowNotification;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewDot;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewOpen;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewPadNumber;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewStart;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewStatusBarLock;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewTime;
import com.zalvabex.ilock.lockios.service.ServiceControl;
import com.zalvabex.ilock.lockios.utils.MyShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The lock screen, camera and torch, the pull-down strip, the background and rotation, driven
 * through ServiceControl as the system starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LockScreenServiceTest.PhoneWallpaper.class)
public class LockScreenServiceTest {

    /** Robolectric places overlay windows by their gravity only with this switch on. */
    private static final String PLACE_BY_GRAVITY = "robolectric.windowManager.useRequestedSize";

    /**
     * The same application is used for settings, broadcasts and system services, so the service
     * sees what the test stores.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); command and the preview test call onStartCommand on it, so start must run
     * first.
     */
    private ServiceControl service;

    /** The phone's wallpaper: Robolectric's own WallpaperManager shadow fails to load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class PhoneWallpaper {
        /**
         * Static because Robolectric calls the shadow method on its own instance; setUp resets it
         * to null for every test.
         */
        static Drawable drawable;

        @Implementation
        protected Drawable getDrawable() {
            return drawable;
        }
    }

    @Before
    public void setUp() {
        // 720×1280 is the xhdpi 360×640 dp screen in pixels, which is why later checks expect
        // -1280 offsets and a 1280 width after rotation.
        MyShare.putSize(app, new int[]{720, 1280, 0});
        ShadowSettings.setCanDrawOverlays(true);
        PhoneWallpaper.drawable = null;
    }

    @After
    public void tearDown() {
        // Cleared after every test so that only the rotation test places windows by gravity.
        System.clearProperty(PLACE_BY_GRAVITY);
    }

    // Lock

    @Test
    public void screenOffShowsLockWithClockDateAndStatusBar() throws Exception {
        MyShare.putTimeFormat(app, true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Level 30 of scale 200 is 15%, which the status bar is expected to draw with the red fill
        // 0xffff3b30.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
        // Three hours of looper time is what the test expects to turn the clock to 03:00 in
        // 24-hour format.
        Ui.idle(3 * 3600_000L);
        start();
        // With the lock screen disabled in MyShare, a screen-off adds no lock window.
        assertNull("lock disabled", screenOff());

        MyShare.putEnableLockScreen(app, true);
        ViewLockScreen lock = screenOff();
        String date = DateFormat.format("EEEE, d MMMM", System.currentTimeMillis()).toString();
        assertTrue(Ui.texts(lock).containsAll(Arrays.asList("03:00", date)));
        ViewGroup bar = find(lock, ViewStatusBarLock.class);
        // The status bar's children are checked as mobile data, wifi and battery, and pixel (5,10)
        // is read inside the battery fill.
        assertTrue("mobile data", bar.getChildAt(0).isShown());
        assertFalse("wifi off", bar.getChildAt(1).isShown());
        assertEquals("low battery fill", 0xffff3b30, pixel(bar.getChildAt(2), 5, 10));

        MyShare.putTimeFormat(app, false);
        // After switching to 12-hour time, command 17 is expected to refresh the open lock to 3:00
        // with no leading zero.
        command(17);
        assertTrue(Ui.texts(lock).contains("3:00"));
    }

    @Test
    public void aLockWindowTheSystemRefusesIsAddedAtTheNextScreenOff() throws Exception {
        MyShare.putEnableLockScreen(app, true);
        start();
        // The system's window session refuses new windows for a while (no token yet).
        Field session = ShadowWindowManagerGlobal.class.getDeclaredField("windowSession");
        session.setAccessible(true);
        Object real = session.get(null);
        Class<?> type = Class.forName("android.view.IWindowSession");
        // The proxy returns -1 from every addToDisplay call so adding a window fails, and forwards
        // all other calls to the real session.
        session.set(null, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getName().startsWith("addToDisplay") ? -1 : m.invoke(real, a)));
        // screenOff still finds the lock view in the shadow's list, but it is not attached.
        assertFalse(screenOff().isAttachedToWindow());

        // The real session is restored before screen-on, and the next screen-off must attach the
        // same lock view.
        session.set(null, real);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(screenOff().isAttachedToWindow());
    }

    @Test
    public void swipeUpWithoutPasscodeRemovesLock() throws Exception {
        // With an empty passcode, one swipe on ViewOpen is enough to remove the lock window.
        swipeUp(find(locked(""), ViewOpen.class));
        assertNull(window(ViewLockScreen.class));
    }

    @Test
    public void passcodePadUnlocksShakesOnWrongEntryAndCancels() throws Exception {
        ViewLockScreen lock = locked("1234");
        View open = find(lock, ViewOpen.class);
        ViewPadNumber pad = find(lock, ViewPadNumber.class);
        // With a passcode, the swipe brings up the pad fully opaque and leaves the lock resting at
        // translation 0.
        swipeUp(open);
        assertTrue(pad.isShown());
        assertEquals(1f, pad.getAlpha(), 0.01);
        assertEquals(0f, lock.getTranslationY(), 0);

        // A wrong four-digit code fills all four dots before the shake starts.
        enter(pad, "1111");
        ViewDot dots = find(pad, ViewDot.class);
        assertEquals(4, filled(dots));
        float shake = 0;
        for (int i = 0; i < 20; i++) { // frame by frame: Robolectric runs a whole animation per idle
            shadowOf(Looper.getMainLooper()).runOneTask();
            shake = Math.max(shake, Math.abs(dots.getTranslationX()));
        }
        // The peak sideways offset over 20 single tasks must exceed 10 px, and the vibrator shadow
        // records a 60 ms buzz.
        assertTrue("shakes", shake > 10);
        assertEquals(60, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Ui.idle(500);
        assertEquals(0, filled(dots));

        // Cancel hides the pad but keeps the same lock window.
        Ui.withText(pad, app.getString(R.string.cancel)).performClick();
        Ui.idle(500);
        assertFalse(pad.isShown());
        assertEquals(lock, window(ViewLockScreen.class));

        // Two digits are typed, then the screen goes off and on, and the pad must reopen empty.
        swipeUp(open);
        enter(pad, "12");
        screenOff();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        swipeUp(open);
        assertEquals("typed digits go at screen off", 0, filled(dots));
        enter(pad, "1234");
        // The right code removes the lock within 600 ms.
        Ui.idle(600);
        assertNull(window(ViewLockScreen.class));
    }

    @Test
    public void intent8ResizesPadToNewPasscode() throws Exception {
        // 1234 gives four dots; after a six-digit code is stored, command 8 must rebuild the row
        // to six.
        ViewDot dots = find(locked("1234"), ViewDot.class);
        assertEquals(4, dots.getChildCount());
        MyShare.putPassword(app, "123456");
        command(8);
        assertEquals(6, dots.getChildCount());
    }

    // Camera and torch

    @Test
    public void cameraOpensAtOnceWithoutPasscode() throws Exception {
        // Without a passcode, a long press on the camera icon starts the still-image camera at
        // once and the lock goes.
        icon(locked(""), R.drawable.ic_camera_while).performLongClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        Ui.idle(600);
        assertNull(window(ViewLockScreen.class));
    }

    @Test
    public void cameraWithPasscodeOpensAfterRightPasscode() throws Exception {
        ViewLockScreen lock = locked("1234");
        icon(lock, R.drawable.ic_camera_while).performLongClick();
        Ui.idle(400);
        // With a passcode nothing is started yet; the camera intent follows only the right code on
        // the pad.
        assertNull(shadowOf(app).getNextStartedActivity());
        ViewPadNumber pad = find(lock, ViewPadNumber.class);
        assertTrue(pad.isShown());
        enter(pad, "1234");
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        Ui.idle(600);
        assertNull(window(ViewLockScreen.class));
    }

    @Test
    public void torchLongPressTurnsTorchOnAndOff() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera 0 is registered with a flash so the torch has a camera to switch.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        ImageView torch = icon(locked(""), R.drawable.ic_flash);
        torch.performLongClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // The icon's resource flips to ic_flash_black while the torch is on and back to ic_flash
        // when it is off.
        assertEquals(R.drawable.ic_flash_black, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performLongClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_flash, shadowOf(torch.getDrawable()).getCreatedFromResId());
    }

    // The pull-down strip

    @Test
    public void stripHasStoredSizeAndColourAndFollowsIntents9And10() throws Exception {
        // The strip is stored as 300×40 px in red; pixel (150,2) lies inside it.
        MyShare.putEnableNotification(app, true);
        MyShare.putWidthNotification(app, 300);
        MyShare.putHeightNotification(app, 40);
        MyShare.putColorNotification(app, Color.RED);
        start();
        ViewStart strip = window(ViewStart.class);
        assertEquals(300, strip.getLayoutParams().width);
        assertEquals(40, strip.getLayoutParams().height);
        assertEquals(Color.RED, pixel(strip, 150, 2));

        MyShare.putHeightNotification(app, 60);
        MyShare.putColorNotification(app, Color.GREEN);
        // Command 10 must apply the new height and colour to the same strip view.
        command(10);
        assertEquals(60, strip.getLayoutParams().height);
        assertEquals(Color.GREEN, pixel(strip, 150, 2));

        MyShare.putEnableNotification(app, false);
        // Command 9 re-reads the enable flag: off removes the strip window, and on brings back the
        // same view object.
        command(9);
        assertNull(window(ViewStart.class));
        MyShare.putEnableNotification(app, true);
        command(9);
        assertEquals(strip, window(ViewStart.class));
    }

    @Test
    public void dragOnStripBringsLockDownAndSwipeUpClosesIt() throws Exception {
        MyShare.putEnableNotification(app, true);
        MyShare.putVibrationNotification(app, false);
        start();
        ViewStart strip = window(ViewStart.class);
        // Four moves covering 300 px pull the lock to 300 - 1280 = -980, one screen height above
        // rest plus the finger's travel.
        drag(strip, 300);
        ViewLockScreen lock = window(ViewLockScreen.class);
        assertEquals(300 - 1280, lock.getTranslationY(), 1);
        // Lifting at 300 px settles the lock at 0.
        lift(strip, 300);
        assertEquals(0, lock.getTranslationY(), 0);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // With strip vibration off, the vibrator records 0 ms; once it is on, the next pull
        // records 60 ms.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        swipeUp(find(lock, ViewOpen.class));
        assertNull(window(ViewLockScreen.class));

        MyShare.putVibrationNotification(app, true);
        drag(strip, 300);
        lift(strip, 300);
        assertEquals(60, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void previewIntentSlidesLockIn() throws Exception {
        start();
        // Id 7 places the lock at -1280, a full screen above, and within 500 ms it slides to 0.
        service.onStartCommand(new Intent(app, ServiceControl.class).putExtra("data_id_notification", 7), 0, 1);
        ViewLockScreen lock = window(ViewLockScreen.class);
        assertEquals(-1280, lock.getTranslationY(), 0);
        Ui.idle(500);
        assertEquals(0, lock.getTranslationY(), 0);
    }

    @Test
    public void settingsPageSwitchesStripOnAndPreviewsLock() throws Exception {
        Ui.grantAll(app);
        start();
        View page = Robolectric.buildActivity(ActivityLockScreen.class).setup().get().getWindow().getDecorView();
        Ui.idle(500);

        find(row(page, R.string.enable_notification), Switch.class).performClick();
        // The switch starts ServiceControl with an intent, and the test hands that intent to the
        // running service as the system would.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertNotNull(window(ViewStart.class));

        row(page, R.string.preview_lock).performClick();
        // The preview row's intent is delivered the same way and must leave the lock at rest.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        Ui.idle(500);
        assertEquals(0, window(ViewLockScreen.class).getTranslationY(), 0);
    }

    // Background

    @Test
    public void backgroundFollowsStatusFileAndStorageAccess() throws Exception {
        // With storage access, the blurred image (child 0) and the sharp one (child 1) are both
        // expected to show the blue phone wallpaper.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhoneWallpaper.drawable = new BitmapDrawable(app.getResources(), solid(Color.BLUE));
        ViewLockScreen lock = locked("");
        ImageView blur = (ImageView) lock.getChildAt(0), bg = (ImageView) lock.getChildAt(1);
        await(() -> centre(bg) == Color.BLUE && centre(blur) == Color.BLUE);

        // A green PNG in the files folder is stored with status 3, and then command 16 must turn
        // both images green.
        File file = new File(app.getFilesDir(), "wallpaper.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MyShare.putStatusWallpaper(app, 3);
        MyShare.putWallpaper(app, file.getPath());
        command(16);
        await(() -> centre(bg) == Color.GREEN && centre(blur) == Color.GREEN);

        // Without storage access, command 16 falls back to im_bg_def.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        command(16);
        assertEquals(R.drawable.im_bg_def, shadowOf(bg.getDrawable()).getCreatedFromResId());
    }

    // Rotation

    @Test
    public void rotationRelaysLockForLandscapeAndBack() throws Exception {
        // Overlay windows then take their requested size, so the swapped width and height can be
        // checked.
        System.setProperty(PLACE_BY_GRAVITY, "true");
        ViewLockScreen lock = locked("1234");
        // side is the first ViewTime in the lock and column is the one inside
        // ViewShowNotification; landscape shows side and hides column, and portrait the reverse.
        View side = find(lock, ViewTime.class), column = find(find(lock, ViewShowNotification.class), ViewTime.class);
        rotate("+land");
        // Landscape swaps the lock's 720×1280 to 1280×720.
        assertEquals(1280, lock.getLayoutParams().width);
        assertEquals(720, lock.getLayoutParams().height);
        assertTrue(side.isShown());
        assertFalse(column.isShown());
        swipeUp(find(lock, ViewOpen.class));
        ViewPadNumber pad = find(lock, ViewPadNumber.class);
        for (int i = 0; i < pad.getChildCount(); i++) // keys and Cancel whole on the turned screen
            if (pad.getChildAt(i) instanceof ImageView || pad.getChildAt(i) instanceof TextView)
                assertEquals(pad.getChildAt(i).getWidth(), pad.getChildAt(i).getHeight());
        rotate("+port");
        assertEquals(720, lock.getLayoutParams().width);
        assertEquals(1280, lock.getLayoutParams().height);
        assertFalse(side.isShown());
        assertTrue(column.isShown());
    }

    // ---- helpers

    /** Builds ServiceControl as the system does once accessibility is granted. */
    private void start() throws Exception {
        // The service is created first and then connected by reflection, since onServiceConnected
        // is not public; 200 ms of looper time follows.
        service = Robolectric.buildService(ServiceControl.class).create().get();
        Method connected = ServiceControl.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        Ui.idle(200);
    }

    /** Turns the lock on, with passcode unless it is "", starts the service and turns the screen off. */
    private ViewLockScreen locked(String passcode) throws Exception {
        MyShare.putEnableLockScreen(app, true);
        // An empty passcode stores nothing, so no password is set in a fresh test.
        if (!passcode.isEmpty()) MyShare.putPassword(app, passcode);
        start();
        return screenOff();
    }

    /** The settings page's intent (BaseSetting.makeIntent) handed to the service. */
    private void command(int id) {
        service.onStartCommand(new Intent(app, ServiceControl.class).putExtra("data_id_notification", id), 0, 1);
        // 100 ms of looper time lets the command's work run before the test checks the result.
        Ui.idle(100);
    }

    /**
     * Returns the lock view if the window manager lists one, or null; the view may still be
     * unattached, as the refused-window test shows.
     */
    private ViewLockScreen screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Ui.idle(100);
        return window(ViewLockScreen.class);
    }

    private void rotate(String qualifiers) {
        // A leading "+" adds the orientation to the current qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers(qualifiers);
        // The system re-lays every window after a rotation; Robolectric leaves that to the test.
        for (View v : windows()) ((ShadowViewRootImpl) Shadow.extract(v.getViewRootImpl())).callDispatchResized();
        // The configuration broadcast is sent after the windows are re-laid.
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        Ui.idle(300);
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Views added through the window manager shadow, which window and screenOff search.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private <T extends View> T window(Class<T> type) {
        // Returns the first listed window of the type, or null.
        for (View v : windows()) if (type.isInstance(v)) return type.cast(v);
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Returns the first view of the type in Ui.all's order, or null.
        for (View v : Ui.all(root)) if (type.isInstance(v)) return type.cast(v);
        return null;
    }

    private View row(View page, int label) {
        // Returns the ViewItem row whose visible texts include the label string, or null.
        for (View v : Ui.all(page))
            if (v instanceof ViewItem && Ui.texts(v).contains(app.getString(label))) return v;
        return null;
    }

    private static ImageView icon(View root, int drawable) {
        // Matches by the resource the drawable was created from and skips image views with no
        // drawable.
        for (View v : Ui.all(root))
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable)
                return (ImageView) v;
        return null;
    }

    private static void enter(View pad, String digits) {
        // Digit keys carry ids from 100 upward, so '7' maps to 107.
        for (char c : digits.toCharArray()) pad.findViewById(100 + c - '0').performClick();
    }

    private static int filled(ViewGroup dots) {
        int n = 0;
        for (int i = 0; i < dots.getChildCount(); i++)
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.bg_pass_ok) n++;
        return n;
    }

    private static Bitmap solid(int colour) {
        // 90×160 keeps the 9:16 shape of the 720×1280 screen.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static int pixel(View v, int x, int y) {
        // The view must have a non-zero laid-out size for createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static int centre(View v) {
        return pixel(v, v.getWidth() / 2, v.getHeight() / 2);
    }

    /** Waits for the app's background threads and Glide, running the main looper meanwhile. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 20 ms sleep plus 20 ms of looper time, about 2 s of real time,
        // then the condition is asserted once more.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Ui.idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Shared down time for a gesture: set on ACTION_DOWN and reused by its moves and lift.
     */
    private static long down;

    private static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) down = now;
        // x stays at 100; only y changes.
        v.dispatchTouchEvent(MotionEvent.obtain(down, now, action, 100, y, 0));
    }

    /** A finger put on v and moved by dy. */
    private static void drag(View v, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, 600);
        // Four even steps from y 600; a dy of 300 gives 675, 750, 825 and 900.
        for (int i = 1; i <= 4; i++) touch(v, MotionEvent.ACTION_MOVE, 600 + dy * i / 4);
    }

    private static void lift(View v, float dy) {
        touch(v, MotionEvent.ACTION_UP, 600 + dy);
        // 600 ms of looper time lets the release animation finish.
        Ui.idle(600);
    }

    private static void swipeUp(View v) {
        // A 400 px upward drag from y 600 to 200, then the lift.
        drag(v, -400);
        lift(v, -400);
    }
}
