/*
 * Tests the notification centre end to end through the two services. MyServiceNotification
 * receives notifications built here as StatusBarNotifications, deliver() hands its startService
 * intents to ServiceControl, and the rows are read back from the ViewLockScreen window by their
 * titles. setUp swaps the system notification manager's binder for a proxy that records every key
 * the listener cancels; tearDown puts the real binder back and restores the default time zone.
 * Notifications added with add() before start() are already active when the listener connects,
 * while post() sends one later and delivers the result. The tests cover order and grouping,
 * expansion, swipe and clear, the age text, and opening with and without a passcode.
 */
package com.zalvabex.ilock.lockios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalvabex.ilock.lockios.lockscreen.ViewLockScreen;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewItemNotification;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewItemNotificationGroup;
import com.zalvabex.ilock.lockios.service.MyServiceNotification;
import com.zalvabex.ilock.lockios.service.ServiceControl;
import com.zalvabex.ilock.lockios.utils.MyShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** The phone's notifications in the notification centre, through the two services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationCentreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Keys that reached the system's notification manager through cancelNotifications(keys). */
    private final List<String> cancelled = new ArrayList<>();
    private Class<? extends IInterface> noManClass;
    private IInterface noMan;
    private ServiceController<ServiceControl> controlService;
    private ServiceController<MyServiceNotification> listenerService;
    private ServiceControl control;
    private MyServiceNotification listener;
    /**
     * The default zone at construction, put back in tearDown because one test replaces it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MyServiceNotification.class).flattenToString());
        MyShare.putSize(app, new int[]{720, 1280, 0});
        MyShare.putEnableNotification(app, true);
        // The system's notification manager, seen from the test: it records cancelled keys.
        noManClass = (Class<? extends IInterface>) Class.forName("android.app.INotificationManager");
        // ServiceManager is hidden from apps, so it is reached by reflection to get the real
        // notification binder and, from it, the local interface.
        IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                .getMethod("getService", String.class).invoke(null, Context.NOTIFICATION_SERVICE);
        noMan = binder.queryLocalInterface(noManClass.getName());
        // The proxy forwards every call to the real manager; for cancelNotificationsFromListener
        // it first copies the key array, its second argument, into cancelled in the given order.
        ShadowServiceManager.addBinderService(Context.NOTIFICATION_SERVICE, noManClass, (IInterface)
                Proxy.newProxyInstance(noManClass.getClassLoader(), new Class<?>[]{noManClass}, (p, m, a) -> {
                    if (m.getName().equals("cancelNotificationsFromListener"))
                        cancelled.addAll(Arrays.asList((String[]) a[1]));
                    return m.invoke(noMan, a);
                }));
    }

    @After
    public void tearDown() {
        if (controlService != null) controlService.destroy();
        if (listenerService != null) listenerService.destroy();
        // Restores the real binder so the recording proxy does not outlive this test.
        ShadowServiceManager.addBinderService(Context.NOTIFICATION_SERVICE, noManClass, noMan);
        TimeZone.setDefault(zone);
    }

    @Test
    public void groupsPerAppNewestFirstWithoutMediaOrOwn() throws Exception {
        // Times rise from A1 at 1000 through B1, the media one and the app's own at 4000; only B1
        // then A1 are expected, so media-style and own-package notifications are left out.
        add("pkg.a", 1, "A1", 1000);
        add("pkg.b", 1, "B1", 2000);
        Notification media = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("M1").setStyle(new Notification.MediaStyle()).build();
        shadowOf(listener()).addActiveNotification(sbn("pkg.m", 1, media, 3000));
        add(app.getPackageName(), 1, "OWN", 4000);
        start();
        assertEquals(Arrays.asList("B1", "A1"), titles());

        // A second pkg.a notification at 5000 makes pkg.a the newest group, shown as one row
        // titled by A2.
        post("pkg.a", 2, "A2", 5000);
        // pkg.a's group now leads with its newest notification over stacked layers
        assertEquals(Arrays.asList("A2", "B1"), titles());
        assertTrue(row("A2") instanceof ViewItemNotificationGroup);
        // A newer notification from this app itself changes nothing.
        post(app.getPackageName(), 2, "OWN2", 6000);
        assertEquals(Arrays.asList("A2", "B1"), titles());
    }

    @Test
    public void aChangedGroupMovesAboveEveryOlderGroup() throws Exception {
        start();
        // After the five posts, the groups' newest times are b 5000, a 4000 and c 3000, which
        // gives B2, A2, C1 even though C1 was posted after A1.
        post("pkg.a", 1, "A1", 1000);
        post("pkg.b", 1, "B1", 2000);
        post("pkg.c", 1, "C1", 3000);
        post("pkg.a", 2, "A2", 4000);
        post("pkg.b", 2, "B2", 5000);
        assertEquals(Arrays.asList("B2", "A2", "C1"), titles());
    }

    @Test
    public void aGroupExpandsAndShowsLessAgain() throws Exception {
        add("pkg.a", 1, "A1", 1000);
        add("pkg.a", 2, "A2", 2000);
        start();
        // Two notifications of one app start as a single collapsed row showing the newer one.
        assertEquals(Arrays.asList("A2"), titles());
        // A tap, down and up at x 10, expands the group into its two rows; the show-less label
        // collapses it again.
        touch(row("A2"), 10, 10);
        assertEquals(Arrays.asList("A2", "A1"), titles());
        Ui.withText(lock(), app.getString(R.string.show_less_notification)).performClick();
        Ui.idle(500);
        assertEquals(Arrays.asList("A2"), titles());
    }

    @Test
    public void swipeLeftAndClearCancelsByKeyAndTheLastRemovalDropsTheGroup() throws Exception {
        StatusBarNotification a1 = add("pkg.a", 1, "A1", 1000);
        start();
        // A finger goes down at 400, moves to 360 and 100, and lifts at 100, swiping the row 300
        // px to the left; this leaves the Clear button fully in place, at translation 0.
        touch(row("A1"), 400, 360, 100, 100);
        View clear = Ui.withText(row("A1"), app.getString(R.string.clear));
        assertEquals(0, clear.getTranslationX(), 0.5);
        clear.performClick();
        Ui.idle(100);
        // Clearing cancels through the listener, so the active list is empty, but the row stays
        // until the removal callback below reaches ServiceControl.
        assertEquals(0, listener.getActiveNotifications().length);

        listener.onNotificationRemoved(a1);
        deliver();
        assertEquals(Arrays.asList(), titles());
        // With the last row gone, the notification_center header disappears too.
        assertNull(Ui.withText(lock(), app.getString(R.string.notification_center)));
    }

    @Test
    public void groupClearAndClearAllCancelTheirKeys() throws Exception {
        // pkg.a holds A1 at 1000 and A2 at 2000; pkg.b holds B1 at 500.
        String a1 = add("pkg.a", 1, "A1", 1000).getKey();
        String a2 = add("pkg.a", 2, "A2", 2000).getKey();
        String b1 = add("pkg.b", 1, "B1", 500).getKey();
        start();
        touch(row("A2"), 10, 10);
        clear(row("A2").getChildAt(2)); // the expanded group's bar: name, show less, clear
        // A group clear cancels the group's keys newest first.
        assertEquals(Arrays.asList(a2, a1), cancelled);

        cancelled.clear();
        // The header text's parent is passed to clear() as the bar that holds clear-all; the keys
        // are expected with pkg.a's group before pkg.b's.
        clear(Ui.withText(lock(), app.getString(R.string.notification_center)).getParent());
        assertEquals(Arrays.asList(a1, a2, b1), cancelled);
    }

    @Test
    public void aRowShowsAStyledTitleAndItsAgeAcrossMidnight() throws Exception {
        long now = System.currentTimeMillis(), day = 86_400_000L;
        // A zone where it is now 01:00, so two hours ago was 23:00 the day before.
        long offset = Math.floorMod(3600_000L - now, day);
        // Offsets above half a day are taken as negative so the raw offset stays within 12 hours
        // either way; for example, at 10:00 UTC the offset is 15 h, which becomes -9 h, and 10:00
        // minus 9 h is 01:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "01:00"));
        start();
        SpannableString title = new SpannableString("S1");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        // The bold span still reads as "S1"; the age is expected as "2h ago" even though the post
        // time falls on the previous local day.
        post("pkg.a", 1, title, now - 2 * 3600_000L);
        assertEquals(Arrays.asList("S1"), titles());
        assertTrue(Ui.texts(lock()).contains("2h " + app.getString(R.string.ago)));
    }

    @Test
    public void withoutAPasscodeATapOpensAndCancelsAtOnceAndTheCentreSlidesAway() throws Exception {
        add("pkg.a", 1, "A1", 1000, open());
        start();
        touch(row("A1"), 10, 10);
        // Without a passcode, the tap starts the content intent's activity at once, cancels the
        // notification and removes the lock screen window, so lock() returns null.
        assertEquals("test.OPEN", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(0, listener.getActiveNotifications().length);
        assertNull(lock());
    }

    @Test
    public void withAPasscodeATapAsksForItThenOpensAndCancels() throws Exception {
        MyShare.putEnableLockScreen(app, true);
        MyShare.putPassword(app, "1234");
        add("pkg.a", 1, "A1", 1000, open());
        start();
        touch(row("A1"), 10, 10);
        assertTrue(Ui.texts(lock()).contains(app.getString(R.string.enter_passcode)));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Digit keys have ids 100 plus the digit, so 1234 is typed on ids 101 to 104.
        for (int digit : new int[]{1, 2, 3, 4}) lock().findViewById(100 + digit).performClick();
        Ui.idle(500);
        assertEquals("test.OPEN", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(0, listener.getActiveNotifications().length);
    }

    // --- the system's side ---

    private MyServiceNotification listener() {
        // Created and bound only once, so add() can use it before start(), and start() then
        // connects that same instance.
        if (listener == null) {
            listenerService = Robolectric.buildService(MyServiceNotification.class).create().bind();
            listener = listenerService.get();
        }
        return listener;
    }

    /** ServiceControl connected and the listener connected, then the notification centre slid in (intent 7). */
    private void start() throws Exception {
        controlService = Robolectric.buildService(ServiceControl.class).create();
        control = controlService.get();
        Method connected = ServiceControl.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(control);
        listener().onListenerConnected();
        // The startService intents sent by the listener once it connects are passed to
        // ServiceControl before the centre is opened.
        deliver();
        control.onStartCommand(new Intent(app, ServiceControl.class).putExtra("data_id_notification", 7), 0, 1);
        Ui.idle(1000);
    }

    /** Hands the services' startService intents to ServiceControl, as the system does. */
    private void deliver() {
        Ui.idle(100);
        // Keeps taking the next started service intent until none is left, so intents sent in
        // reaction to earlier ones are delivered too.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; Ui.idle(100))
            control.onStartCommand(i, 0, 1);
    }

    private PendingIntent open() {
        // An immutable activity intent whose "test.OPEN" action is what the tap tests expect to
        // see started.
        return PendingIntent.getActivity(app, 0, new Intent("test.OPEN"), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Uses only the first element of open as the content intent and marks the notification active
     * in the listener's shadow without calling the listener; post() makes that call.
     */
    private StatusBarNotification add(String pkg, int id, CharSequence title, long time, PendingIntent... open) {
        Notification n = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText("text").setContentIntent(open.length > 0 ? open[0] : null).build();
        StatusBarNotification sbn = sbn(pkg, id, n, time);
        shadowOf(listener()).addActiveNotification(sbn);
        return sbn;
    }

    private void post(String pkg, int id, CharSequence title, long time) {
        // The listener field is read before add() runs, so start() or listener() must already have
        // been called.
        listener.onNotificationPosted(add(pkg, id, title, time));
        deliver();
    }

    @SuppressWarnings("deprecation")
    private static StatusBarNotification sbn(String pkg, int id, Notification n, long time) {
        // Package and op package are the same, the tag is null, and uid, pid and score are 0; the
        // key that the proxy records is built from these fields.
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, 0, n, Process.myUserHandle(), time);
    }

    // --- the views ---

    private View lock() {
        WindowManager wm = (WindowManager) control.getSystemService(Context.WINDOW_SERVICE);
        // Returns the first ViewLockScreen among the window manager's views, or null once the lock
        // screen has been removed.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (v instanceof ViewLockScreen) return v;
        return null;
    }

    /** Titles of the shown notification rows, top to bottom. */
    private List<String> titles() {
        // Only texts made of capital letters followed by one digit, such as "A2" or "S1", count as
        // titles; this keeps out body text, ages and labels.
        return Ui.texts(lock()).stream().filter(t -> t.matches("[A-Z]+[0-9]")).collect(Collectors.toList());
    }

    private ViewItemNotification row(String title) {
        View v = Ui.withText(lock(), title);
        while (!(v instanceof ViewItemNotification)) v = (View) v.getParent();
        return (ViewItemNotification) v;
    }

    /** A finger on a row at the given x positions: down, moves, up. */
    private static void touch(ViewItemNotification row, float... xs) {
        // Events go to the row's first child; the first x is a down, the last an up, and any in
        // between are moves, all at y 10.
        View item = row.getChildAt(0);
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(0, 0, action, xs[i], 10, 0);
            item.dispatchTouchEvent(e);
            e.recycle();
        }
        Ui.idle(500);
    }

    /** A clear button of a header: the icon reveals "Clear", a tap on it confirms. */
    private void clear(Object header) {
        // Picks the first shown LayoutClear inside header that does not hold the show-less label,
        // taps its first child to reveal Clear, then taps that text to confirm; get() throws if no
        // such button exists.
        View button = Ui.all((View) header).stream()
                .filter(v -> v.getClass().getSimpleName().equals("LayoutClear") && v.isShown()
                        && Ui.withText(v, app.getString(R.string.show_less_notification)) == null)
                .findFirst().get();
        ((android.view.ViewGroup) button).getChildAt(0).performClick();
        Ui.idle(300);
        Ui.withText(button, app.getString(R.string.clear)).performClick();
        Ui.idle(300);
    }
}
