/*
 * Checks where a launch leads: a first start goes from the splash to the policy screen, the policy
 * panel can be cancelled and reopened or accepted, and a launch after acceptance goes to the
 * settings page, with the ad set-up skipped once a purchase is recorded. Each test builds the
 * activity with Robolectric, moves the main looper's clock with Ui.idle and pops the next started
 * activity from the application's queue.
 */
package com.zalvabex.ilock.lockios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.zalvabex.ilock.lockios.rm.utils.RmSave;
import com.zalvabex.ilock.lockios.utils.MyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The routes of the start: splash, policy, settings page. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutesTest {

    /**
     * The application the activities run in, so preferences written here are the ones they read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops one intent per call; null when nothing new was started.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void freshInstallShowsThePolicyAfterTheSplash() {
        // The creation time is read before setup() so the 2400 ms below is counted from creation,
        // not from the end of setup.
        long created = SystemClock.uptimeMillis();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // setup() runs the clock through the title's fade-in
        Ui.idle(created + 2400 - SystemClock.uptimeMillis());
        assertNull(next());
        Ui.idle(200);
        // 200 ms later the policy screen starts and the splash finishes itself.
        assertEquals(ActivityPolicy.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void policyCancelFadesOutAndASecondTapShowsItAgain() {
        ActivityPolicy policy = Robolectric.buildActivity(ActivityPolicy.class).setup().get();
        View panel = policy.findViewById(R.id.dialog_policy);
        // tv_ok brings up the policy panel, fully opaque within 400 ms.
        policy.findViewById(R.id.tv_ok).performClick();
        Ui.idle(400);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1f, panel.getAlpha(), 0f);

        // Cancel fades the panel out to GONE, and tv_ok shows it again, with the policy still not
        // recorded.
        Ui.withText(panel, app.getString(R.string.cancel)).performClick();
        Ui.idle(400);
        assertEquals(View.GONE, panel.getVisibility());

        policy.findViewById(R.id.tv_ok).performClick();
        Ui.idle(400);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(MyShare.isApplyPolicy(app));
    }

    @Test
    public void acceptingRecordsThePolicyAndOpensTheSettingsPage() {
        ActivityPolicy policy = Robolectric.buildActivity(ActivityPolicy.class).setup().get();
        policy.findViewById(R.id.tv_ok).performClick();
        Ui.idle(400);
        // Accept records the policy, starts the settings page and finishes the policy screen.
        Ui.withText(policy.findViewById(R.id.dialog_policy), app.getString(R.string.accept)).performClick();
        assertTrue(MyShare.isApplyPolicy(app));
        assertEquals(ActivityLockScreen.class.getName(), next().getComponent().getClassName());
        assertTrue(policy.isFinishing());
    }

    @Test
    public void laterLaunchTriesTheAppOpenAdThenOpensTheSettingsPage() {
        // With the policy accepted the splash takes the later-launch route.
        MyShare.applyPolicy(app);
        Robolectric.buildActivity(ActivitySplash.class).setup();
        // The "time_native_ads" key in the "rm" preferences shows the ad set-up ran during
        // setup().
        assertTrue(app.getSharedPreferences("rm", 0).contains("time_native_ads"));
        Ui.idle(100);
        Intent intent = next();
        assertEquals(ActivityLockScreen.class.getName(), intent.getComponent().getClassName());
        // The default is true, so false proves the extra was sent as false.
        assertFalse(intent.getBooleanExtra("data_service", true));
    }

    @Test
    public void purchaseSkipsTheAdSetUp() {
        MyShare.applyPolicy(app);
        // With a purchase stored the settings page starts without any idling and the ad key is
        // never written.
        RmSave.putPay(app, true);
        Robolectric.buildActivity(ActivitySplash.class).setup();
        assertEquals(ActivityLockScreen.class.getName(), next().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("rm", 0).contains("time_native_ads"));
    }
}
