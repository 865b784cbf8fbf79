/*
 * Drives ActivityLockScreen as a user would, through the helpers at the top. Rows are found by the
 * id of their string resource, switches by id 11 inside a row, digit keys by 100 plus the digit,
 * and labels by their shown text. After each action the tests check what MyShare stored, which id
 * the page sent to ServiceControl in the next started service intent, which activity was started
 * and which views are shown. The tests cover the access panel and its permission requests, the
 * lock and passcode switches with their passcode entry, and the notification strip's switch, size
 * and colour panel and options.
 */
package com.zalvabex.ilock.lockios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.karumi.dexter.DexterActivity;
import com.zalvabex.ilock.lockios.custom.ViewSeekbarSetting;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewDot;
import com.zalvabex.ilock.lockios.utils.MyShare;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The settings page (ActivityLockScreen + ViewLockSetting): access panel, lock, passcode, strip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsPageTest {

    final Application app = RuntimeEnvironment.getApplication();
    Activity page;

    // ---- driving the page as a user ----

    Activity open() {
        // setup() takes the activity through create, start and resume before the page is stored
        // for the helpers.
        page = Robolectric.buildActivity(ActivityLockScreen.class).setup().get();
        Ui.idle(500);
        return page;
    }

    /** The page opened with every access granted and the lock on, with passcode unless it is "". */
    void openLocked(String passcode) {
        // An empty passcode stores no password, which leaves the passcode switch off.
        Ui.grantAll(app);
        MyShare.putEnableLockScreen(app, true);
        if (!passcode.isEmpty()) MyShare.putPassword(app, passcode);
        open();
    }

    View row(int text) {
        // The same string constant names both a row's text and the row's view id.
        return page.findViewById(text);
    }

    Switch sw(int text) {
        return row(text).findViewById(11);
    }

    static void tap(View v) {
        v.performClick();
        Ui.idle(400);
    }

    void type(String digits) {
        // A digit c maps to id 100 + (c - '0'), so '0' is 100 and '9' is 109.
        for (char c : digits.toCharArray()) page.findViewById(100 + c - '0').performClick();
        Ui.idle(40);
    }

    View find(Class<?> type) {
        for (View v : Ui.all(page.getWindow().getDecorView())) if (type.isInstance(v)) return v;
        return null;
    }

    /** The shown text view on the page that reads text, or null. */
    View label(int text) {
        return Ui.withText(page.getWindow().getDecorView(), app.getString(text));
    }

    boolean shown(int text) {
        return label(text) != null;
    }

    /** The id sent to ServiceControl by the next started service, -1 when none was started. */
    int sent() {
        Intent i = shadowOf(app).getNextStartedService();
        // Each call consumes one started service intent, so two sends in a row need two calls, and
        // the second call sees the later one.
        return i == null ? -1 : i.getIntExtra("data_id_notification", -1);
    }

    /** A wrong entry shakes the dots away and back, then the pad clears and asks again. */
    void assertShakes(String wrong) {
        View dots = find(ViewDot.class);
        float[] swing = {0};
        // The update listener records the largest absolute horizontal offset seen while the shake
        // animation runs.
        dots.animate().setUpdateListener(a -> swing[0] = Math.max(swing[0], Math.abs(dots.getTranslationX())));
        type(wrong);
        Ui.idle(500);
        // The dots must swing more than 20 px and come back to within 0.5 px of their place.
        assertTrue(swing[0] > 20);
        assertEquals(0f, dots.getTranslationX(), 0.5f);
    }

    /** Dexter's screen (declared, as its library declares it) as the system answers it; returns what it asked for. */
    List<String> answerPermissions(String... granted) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        // resolveActivity returns null unless the manifest declares DexterActivity.
        assertNotNull("declared in the manifest", app.getPackageManager().resolveActivity(intent, 0));
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        List<String> grant = Arrays.asList(granted);
        // The given permissions are granted in the shadow and answered with 0, meaning granted;
        // every other requested permission is answered with -1, meaning denied.
        shadowOf(app).grantPermissions(granted);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = grant.contains(request.requestedPermissions[i]) ? 0 : -1;
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Ui.idle(100);
        return Arrays.asList(request.requestedPermissions);
    }

    // ---- access panel ----

    @Test
    public void accessPanelOpensEachAccessAndGoesOnceAllAreGranted() {
        open();
        // Before anything is granted, all four access rows are shown and the parents of the lock
        // and notification rows are dimmed to half alpha.
        for (int per : new int[]{R.string.per_notification, R.string.per_overlay, R.string.per_accessibility, R.string.per_camera})
            assertTrue(row(per).isShown());
        View lock = (View) row(R.string.enable_lock).getParent(), noti = (View) row(R.string.enable_notification).getParent();
        assertEquals(0.5f, lock.getAlpha(), 0f);
        assertEquals(0.5f, noti.getAlpha(), 0f);

        tap(row(R.string.per_notification));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        tap(row(R.string.per_overlay));
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay request targets this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        tap(row(R.string.per_accessibility));
        Intent accessibility = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.getAction());

        tap(row(R.string.per_camera));
        // The camera row asks for camera and storage together; once both are granted, only that
        // row hides and the notification row stays.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                answerPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE));
        assertFalse(row(R.string.per_camera).isShown());
        assertTrue(row(R.string.per_notification).isShown());

        Ui.grantAll(app);
        // With every access granted, a result delivered to the page hides the panel title and
        // brings the two rows back to full alpha.
        shadowOf(page).receiveResult(accessibility, Activity.RESULT_OK, null);
        Ui.idle(400);
        assertFalse(shown(R.string.per_title));
        assertEquals(1f, lock.getAlpha(), 0f);
        assertEquals(1f, noti.getAlpha(), 0f);
    }

    @Test
    public void withoutAccessTheSwitchesStoreNothingAndSnapBack() {
        open();
        // Without access each switch tap is undone: nothing is stored, vibration keeps its default
        // of true and no service intent is sent.
        tap(sw(R.string.enable_lock));
        tap(sw(R.string.enable_notification));
        tap(sw(R.string.vibration));
        assertFalse(sw(R.string.enable_lock).isChecked());
        assertFalse(sw(R.string.enable_notification).isChecked());
        assertFalse(MyShare.enableLockScreen(app) || MyShare.enableNotification(app));
        assertTrue(MyShare.vibrationNotification(app));
        assertEquals(-1, sent());
    }

    // ---- lock screen on/off ----

    @Test
    public void lockOnShowsPasscodeRowOffAndOffWithoutPasscodeIsImmediate() {
        Ui.grantAll(app);
        open();
        assertFalse(row(R.string.password).isShown());
        // Turning the lock on stores it, sends 5 and shows the passcode row with its switch off
        // and no change row; turning it off without a passcode takes effect at once, sends 5 again
        // and hides the row.
        tap(sw(R.string.enable_lock));
        assertTrue(MyShare.enableLockScreen(app));
        assertEquals(5, sent());
        assertTrue(row(R.string.password).isShown());
        assertFalse(sw(R.string.password).isChecked());
        assertFalse(row(R.string.change_pass).isShown());

        tap(sw(R.string.enable_lock));
        assertFalse(MyShare.enableLockScreen(app));
        assertEquals(5, sent());
        assertFalse(row(R.string.password).isShown());
    }

    @Test
    public void lockOffWithPasscodeAsksForItAndShakesOnAWrongOne() {
        openLocked("1234");
        // With a passcode set, the switch first asks for it; a wrong 9999 shakes and leaves the
        // lock on, while the right one turns it off, sends 5 and closes the pad.
        tap(sw(R.string.enable_lock));
        assertTrue(shown(R.string.enter_passcode));
        assertShakes("9999");
        assertTrue(MyShare.enableLockScreen(app));
        type("1234");
        Ui.idle(400);
        assertFalse(MyShare.enableLockScreen(app));
        assertEquals(5, sent());
        assertNull(find(ViewDot.class));
        assertFalse(sw(R.string.enable_lock).isChecked());

        // The passcode is kept while the lock is off, so turning the lock back on shows the
        // passcode switch on and the change row.
        tap(sw(R.string.enable_lock));
        assertTrue(sw(R.string.password).isChecked());
        assertTrue(row(R.string.change_pass).isShown());
    }

    @Test
    public void lockOffCancelledPutsTheSwitchBackOn() {
        openLocked("1234");
        tap(sw(R.string.enable_lock));
        // Cancelling the prompt puts the switch back on and sends nothing.
        tap(label(R.string.cancel));
        assertTrue(sw(R.string.enable_lock).isChecked());
        assertTrue(MyShare.enableLockScreen(app));
        assertEquals(-1, sent());
        assertNull(find(ViewDot.class));
    }

    // ---- passcode ----

    @Test
    public void passcodeOnTakesANewOneTwiceInTheChosenSize() {
        openLocked("");
        // Tapping the f_6 label switches entry to six digits, after which the f_4 label is offered
        // and getPassSize reads false.
        tap(sw(R.string.password));
        assertTrue(shown(R.string.enter_new_passcode));
        tap(label(R.string.f_6));
        assertTrue(shown(R.string.f_4));
        assertFalse(MyShare.getPassSize(app));
        type("123456");
        assertTrue(shown(R.string.re_enter_pass));
        // A mismatching second entry shakes and asks again; the matching one stores 123456, shows
        // the complete toast and sends 8.
        assertShakes("123450");
        assertTrue(shown(R.string.re_enter_pass));
        type("123456");
        Ui.idle(400);
        assertEquals("123456", MyShare.getPassword(app));
        assertEquals(app.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        assertEquals(8, sent());
        assertTrue(sw(R.string.password).isChecked());
        assertTrue(row(R.string.change_pass).isShown());
    }

    @Test
    public void passcodeOffTakesTheCurrentOneAndCancelLeavesItOn() {
        openLocked("1234");
        tap(sw(R.string.password));
        // Cancelling the current-passcode prompt keeps the switch on; entering 1234 then stores ""
        // as the passcode and sends 8.
        tap(label(R.string.cancel));
        assertTrue(sw(R.string.password).isChecked());
        assertEquals(-1, sent());

        tap(sw(R.string.password));
        type("1234");
        Ui.idle(400);
        assertEquals("", MyShare.getPassword(app));
        assertEquals(8, sent());
        assertFalse(sw(R.string.password).isChecked());
        assertFalse(row(R.string.change_pass).isShown());
    }

    @Test
    public void changePasscodeAsksCurrentThenNewTwice() {
        openLocked("1234");
        // After a cancel, the change flow starts again from the current passcode; the new 567890
        // is stored after two matching entries, and 8 is sent.
        tap(row(R.string.change_pass));
        assertTrue(shown(R.string.enter_passcode));
        type("1234");
        assertTrue(shown(R.string.enter_new_passcode));
        tap(label(R.string.f_6));
        tap(label(R.string.cancel));
        tap(row(R.string.change_pass));
        type("1234");
        assertTrue(shown(R.string.enter_new_passcode));
        type("567890");
        assertTrue(shown(R.string.re_enter_pass));
        type("567890");
        Ui.idle(400);
        assertEquals("567890", MyShare.getPassword(app));
        assertEquals(8, sent());
        assertNull(find(ViewDot.class));
    }

    // ---- notification strip ----

    @Test
    public void notificationStripSwitchPanelAndOptions() {
        Ui.grantAll(app);
        open();
        // Turning the strip on stores it and sends 9.
        tap(sw(R.string.enable_notification));
        assertTrue(MyShare.enableNotification(app));
        assertEquals(9, sent());

        tap(row(R.string.resize));
        View panel = find(ViewSeekbarSetting.class);
        SeekBar width = null, height = null;
        // The first SeekBar in the panel is taken as the width bar and the last one as the height
        // bar.
        for (View v : Ui.all(panel)) if (v instanceof SeekBar) if (width == null) width = (SeekBar) v; else height = (SeekBar) v;
        drag(width);
        // The stored width is the screen width divided by 10 plus the bar's progress, and the
        // height is the screen width divided by 50 plus its progress; a 720 px width, for example,
        // would add 72 and 14. Each change sends 10.
        assertEquals(OtherUtils.getWidthScreen(app) / 10 + width.getProgress(), MyShare.getSizeNotification(app)[0]);
        assertEquals(10, sent());
        drag(height);
        assertEquals(OtherUtils.getWidthScreen(app) / 50 + height.getProgress(), MyShare.getSizeNotification(app)[1]);
        assertEquals(10, sent());
        View lastSwatch = null;
        // The last plain View with a background in the panel is taken as the last colour swatch;
        // its colour becomes the third stored value.
        for (View v : Ui.all(panel)) if (v.getClass() == View.class && v.getBackground() != null) lastSwatch = v;
        tap(lastSwatch);
        assertEquals(0x90af52de, MyShare.getSizeNotification(app)[2]);
        assertEquals(10, sent());
        tap(Ui.withText(panel, app.getString(R.string.done)));
        assertNull(find(ViewSeekbarSetting.class));
        tap(row(R.string.color));
        // The done button closes the panel, and the colour row opens it again.
        assertTrue(find(ViewSeekbarSetting.class).isShown());

        boolean vibration = MyShare.vibrationNotification(app), format = MyShare.isTimeFormat(app);
        tap(sw(R.string.vibration));
        assertEquals(!vibration, MyShare.vibrationNotification(app));
        tap(sw(R.string.time_format));
        assertEquals(!format, MyShare.isTimeFormat(app));
        // Both toggles invert their stored value, and the next intent sent after them carries 17;
        // the lock preview row then sends 7.
        assertEquals(17, sent());
        tap(row(R.string.preview_lock));
        assertEquals(7, sent());
    }

    @Test
    public void stripPanelOpensOnlyWhileTheStripIsOn() {
        Ui.grantAll(app);
        open();
        tap(row(R.string.resize));
        // With the strip off, the resize row only shows the please_ena_notification toast, and
        // neither row opens the panel.
        assertEquals(app.getString(R.string.please_ena_notification), ShadowToast.getTextOfLatestToast());
        assertNull(find(ViewSeekbarSetting.class));
        tap(row(R.string.color));
        assertNull(find(ViewSeekbarSetting.class));
    }

    /** A finger put down at three quarters of the bar and lifted. */
    static void drag(SeekBar bar) {
        // Down at three quarters of the width and half the height, then up at the same point 50 ms
        // later.
        float x = bar.getWidth() * 3 / 4f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Ui.idle(50);
    }
}
