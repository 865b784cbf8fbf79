/*
 * Drives the settings page through a SettingsPageTest instance and checks what its remaining rows
 * do: the phone choice in the background dialog, the premium row against billing, the star-rating
 * dialog reached from its row or from back, the link and location rows, and the promo rows built
 * from the stored promo list. Each test opens the page with ui.open(), taps rows found by their
 * string resource, then reads the outcome from Robolectric's shadows: the next started activity,
 * the latest showing dialog, toasts, and the values kept through MyShare and RmSave.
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
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.zalvabex.ilock.lockios.ads.LoadAds;
import com.zalvabex.ilock.lockios.rm.nativenew.ViewNative;
import com.zalvabex.ilock.lockios.rm.utils.RmSave;
import com.zalvabex.ilock.lockios.utils.MyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fileshost.FilesHost;

/** The settings page's other rows: background, premium, rating, links, location and promo rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsRowsTest {

    /** The page and its helpers, as SettingsPageTest drives them. */
    final SettingsPageTest ui = new SettingsPageTest();
    /**
     * Taken from ui so the tests and the page read and write the same preferences and activity
     * queue.
     */
    final Application app = ui.app;

    /**
     * Returns the latest dialog only while it is showing, so a dismissed dialog reads as null; the
     * tests assert null to prove a dialog closed.
     */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Finds the first shown TextView whose text equals text inside the showing dialog; it needs a
     * dialog to be showing, since dialog() returns null otherwise.
     */
    static View inDialog(String text) {
        return Ui.withText(dialog().getWindow().getDecorView(), text);
    }

    /**
     * Pops one intent from the application's queue, so each call consumes it; null means nothing
     * was started since the last pop.
     */
    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    // ---- background ----

    @Test
    public void phoneWallpaperIsStoredOnceAndTheSameChoiceDoesNothing() {
        Ui.grantAll(app);
        // Starting from status 3 makes the phone choice a real change, to status 1.
        MyShare.putStatusWallpaper(app, 3);
        ui.open();
        SettingsPageTest.tap(ui.row(R.string.bg));
        SettingsPageTest.tap(inDialog(app.getString(R.string.dialog_bg_phone)));
        assertEquals(1, MyShare.getStatusWallpaper(app));
        // The first choice stores 1, sends 16 and shows the done toast.
        assertEquals(16, ui.sent());
        assertEquals(app.getString(R.string.done), ShadowToast.getTextOfLatestToast());

        // Choosing the same option again yields -1 from sent() and leaves the toast count at 1.
        SettingsPageTest.tap(ui.row(R.string.bg));
        SettingsPageTest.tap(inDialog(app.getString(R.string.dialog_bg_phone)));
        assertEquals(-1, ui.sent());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // ---- premium ----

    @Test
    public void premiumRowGetsUnpaidFromBillingAndRecordsNothing() {
        ui.open();
        SettingsPageTest.tap(ui.row(R.string.go_premium));
        // Half a second lets billing answer; the error toast with the pay flag still false shows
        // the purchase was not completed.
        Ui.idle(500);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(RmSave.getPay(app));
        assertNull(dialog());
    }

    @Test
    public void recordedPurchaseShowsNoPremiumRowNoAdAndSetsUpNoBilling() {
        // The purchase is stored before the page opens, so the page is built as paid.
        RmSave.putPay(app, true);
        ui.open();
        assertNull(ui.row(R.string.go_premium));
        assertNull(ui.find(ViewNative.class));
        ((ActivityLockScreen) ui.page).goPremium();
        Ui.idle(500);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // ---- rating ----

    @Test
    public void rateRowGoodRatingOpensTheStorePageAndBackThenCloses() {
        ui.open();
        SettingsPageTest.tap(ui.row(R.string.rate_star));
        List<ImageView> stars = new ArrayList<>();
        // Collects every ImageView of the dialog in the breadth-first order of Ui.all; the test
        // takes index 4 as the fifth star.
        for (View v : Ui.all(dialog().getWindow().getDecorView())) if (v instanceof ImageView) stars.add((ImageView) v);
        SettingsPageTest.tap(stars.get(4));
        assertTrue(MyShare.isRate(app));
        // A five-star rating opens the store page of this package and closes the dialog while the
        // page stays open.
        assertEquals("market://details?id=" + app.getPackageName(), nextActivity().getDataString());
        assertNull(dialog());
        assertFalse(ui.page.isFinishing());

        // Once rated, back no longer shows the dialog and finishes the page.
        ui.page.onBackPressed();
        assertNull(dialog());
        assertTrue(ui.page.isFinishing());
    }

    @Test
    public void backOpensTheRateDialogAndALowRatingClosesThePageWithoutTheStore() {
        ui.open();
        // Before any rating, back shows the rating dialog instead of finishing.
        ui.page.onBackPressed();
        assertNotNull(dialog());
        assertFalse(ui.page.isFinishing());
        List<ImageView> stars = new ArrayList<>();
        for (View v : Ui.all(dialog().getWindow().getDecorView())) if (v instanceof ImageView) stars.add((ImageView) v);
        // Index 1, the second star, counts as rated but starts no activity and finishes the page.
        SettingsPageTest.tap(stars.get(1));
        assertTrue(MyShare.isRate(app));
        assertNull(nextActivity());
        assertTrue(ui.page.isFinishing());
    }

    // ---- other apps, policy, system lock, location ----

    @Test
    public void linkRowsOpenTheirPagesAndLocationGoesOnceBothAreGranted() {
        // All accesses are granted first, so only the location permissions decide the location
        // row.
        Ui.grantAll(app);
        ui.open();
        SettingsPageTest.tap(ui.row(R.string.download_other_app));
        Intent other = nextActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertTrue(other.getDataString().startsWith("https://"));
        SettingsPageTest.tap(ui.row(R.string.policy));
        assertEquals("https://policy.example/", nextActivity().getDataString());
        SettingsPageTest.tap(ui.row(R.string.disable_system_lock));
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, nextActivity().getAction());

        SettingsPageTest.tap(ui.row(R.string.location));
        // The location row shows a dialog first and starts nothing by itself.
        assertNull(nextActivity());
        SettingsPageTest.tap(inDialog(app.getString(R.string.dialog_allow)));
        // Both location permissions are answered; the row must have asked for both and then hide.
        List<String> asked = ui.answerPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION) && asked.contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        assertFalse(ui.row(R.string.location).isShown());
    }

    @Test
    public void locationRowStaysWhileOnlyOneIsGranted() {
        ui.open();
        SettingsPageTest.tap(ui.row(R.string.location));
        SettingsPageTest.tap(inDialog(app.getString(R.string.dialog_allow)));
        // Only coarse location is granted, so the row stays shown.
        ui.answerPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(ui.row(R.string.location).isShown());
    }

    // ---- promo rows ----

    @Test
    public void promoRowsForKnownAppsNotInstalledOpenTheirDialogAndStorePage() throws Exception {
        FilesHost host = TestHost.start(app);
        try {
            LoadAds.getItemAds(app);
            // Polls up to 200 times at 50 ms, about ten seconds, for the downloaded promo list;
            // the host is stopped in finally even if this throws.
            for (int i = 0; i < 200 && MyShare.getAds(app) == null; i++) Thread.sleep(50);
        } finally {
            host.stop();
        }
        // With the ASSISTIVE package installed its row is absent while the launcher row is shown.
        install(LoadAds.ASSISTIVE);
        ui.open();
        assertTrue(ui.row(R.string.launcher_ios15).isShown());
        assertNull(ui.row(R.string.assistive_touch));

        SettingsPageTest.tap(ui.row(R.string.control_center));
        assertNotNull(inDialog(app.getString(R.string.content_control)));
        ImageView picture = null;
        // Keeps the last ImageView in the dialog's tree as the promo picture.
        for (View v : Ui.all(dialog().getWindow().getDecorView())) if (v instanceof ImageView) picture = (ImageView) v;
        // Up to 100 rounds of 20 ms sleep plus 20 ms of looper time, until the picture arrives.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            Ui.idle(20);
        }
        // Compares only the centre pixel of the drawn view with that of the bundled drawable.
        assertEquals(centre(BitmapFactory.decodeResource(app.getResources(), R.drawable.im_control_ads)), centre(draw(picture)));

        SettingsPageTest.tap(inDialog(app.getString(R.string.dialog_install)));
        // The install button opens the store page of the CONTROL package.
        assertEquals("market://details?id=" + LoadAds.CONTROL, nextActivity().getDataString());
    }

    @Test
    public void promoEntryMarkedZeroGetsNoRow() {
        // Writes the promo list straight into the "my_share" preferences; the entry named "0" for
        // CONTROL gets no row, the other entry keeps its row; commit() makes the write finish
        // before the page opens.
        app.getSharedPreferences("my_share", 0).edit().putString("ads", "[{\"nam\":\"0\",\"pkg\":\"" + LoadAds.CONTROL
                + "\"},{\"nam\":\"x\",\"pkg\":\"" + LoadAds.LAUNCHER + "\"}]").commit();
        ui.open();
        assertNull(ui.row(R.string.control_center));
        assertNotNull(ui.row(R.string.launcher_ios15));
    }

    /**
     * Registers a minimal PackageInfo with the shadow package manager, so the app's package
     * lookups report pkg as installed.
     */
    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Renders the view at its laid-out size; a view measured to zero width or height makes
     * createBitmap throw.
     */
    static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Integer halves pick the middle pixel, e.g. (150, 100) for a 300x200 bitmap.
     */
    static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
