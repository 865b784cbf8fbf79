/*
 * Exercises the wallpaper flow: opening the wallpaper screen from the settings page's background
 * dialog, its gallery tiles, picking and cropping an own photo through uCrop, the viewer's set,
 * share, download and remove-ads icons, and the downloaded promo list. Before each test the files
 * host is started and Media is registered for the media store authority, so saved pictures become
 * files in the cache and inserts can be counted. Background work is awaited with waitFor, which
 * alternates real sleeps with advancing the main looper. Results are read from the next started
 * activity or service, toasts, the latest dialog and MyShare; tiles are found by their
 * LayoutWallpaper type and icons by the drawable resource they were created from.
 */
package com.zalvabex.ilock.lockios.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zalvabex.ilock.lockios.ActivityLockScreen;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.TestHost;
import com.zalvabex.ilock.lockios.Ui;
import com.zalvabex.ilock.lockios.ads.LoadAds;
import com.zalvabex.ilock.lockios.custom.LayoutWallpaper;
import com.zalvabex.ilock.lockios.rm.utils.RmSave;
import com.zalvabex.ilock.lockios.service.ServiceControl;
import com.zalvabex.ilock.lockios.utils.MyShare;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fileshost.FilesHost;

/** The wallpaper screen, own photo and gallery, set as the lock screen's background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WallpaperTest {

    /** The picture the picker answers with: a file of the media store stand-in below. */
    private static final Uri PICKED = Uri.parse("content://media/7");
    private final Application app = RuntimeEnvironment.getApplication();
    private FilesHost host;
    private Media media;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own host run, so the gallery list and pictures come from it.
        host = TestHost.start(app);
        // The returned instance is the registered provider, so inserts and mime read back what the
        // app did.
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Stops the host started in setUp.
        host.stop();
    }

    @Test
    public void backgroundDialogOpensWallpaperScreenOncePerChoice() {
        Ui.grantAll(app);
        Activity settings = Robolectric.buildActivity(ActivityLockScreen.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Runs twice to show each wallpaper choice opens the screen exactly once.
        for (int choice = 0; choice < 2; choice++) {
            settings.findViewById(R.string.bg).performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            Ui.withText(dialog, app.getString(R.string.dialog_bg_wallpaper)).performClick();
            assertNull(shadowOf(app).getNextStartedActivity()); // the interstitial answers first
            // After 500 ms the wallpaper screen starts, and the null below shows it started only
            // once.
            Ui.idle(500);
            assertEquals(ActivityWallpaper.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void screenShowsAddTileThenOneTilePerGalleryEntry() throws Exception {
        ActivityWallpaper screen = screen();
        // Four tiles: the add tile plus the three gallery entries.
        assertEquals(4, tiles(screen).size());
        // three to a row: the add tile and two pictures, then the third picture
        assertEquals(3, ((ViewGroup) tiles(screen).get(0).getParent()).getChildCount());
    }

    @Test
    public void ownPhotoIsCroppedByUcropSavedAsJpegShownAndSetOrShared() throws Exception {
        // The stored 720x1280 becomes uCrop's maximum output size.
        MyShare.putSize(app, new int[]{720, 1280, 0});
        ActivityWallpaper screen = screen();
        // The picked file holds a 400x300 PNG.
        Files.write(Media.file(PICKED).toPath(), picture(400, 300));
        IntentForResult crop = pickAndCrop(screen);
        assertEquals(720, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(1280, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        // uCrop's own screen, on the very intent the app started: the 1:1 ratio, then its crop action
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // Waits until uCrop has loaded the picked picture into its crop view.
        waitFor(() -> ((ImageView) ucrop.findViewById(com.yalantis.ucrop.R.id.image_view_crop)).getDrawable() != null);
        ((View) Ui.withText(ucrop.getWindow().getDecorView(), "1:1").getParent()).performClick();
        shadowOf(ucrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        waitFor(ucrop::isFinishing);
        // The cropped file's path is read before the result is handed to the screen, which then
        // removes it.
        File cropped = new File(UCrop.getOutput(shadowOf(ucrop).getResultIntent()).getPath());
        shadowOf(screen).receiveResult(crop.intent, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        // Waits for the viewer to be started with the saved picture.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent show = shadowOf(app).getNextStartedActivity();
        assertFalse(cropped.exists());
        // data_show_app carries the media uri of the saved picture.
        String saved = show.getStringExtra("data_show_app");
        assertEquals(1, media.inserts);
        assertEquals("image/jpeg", media.mime);
        // One insert as image/jpeg, and the file begins with 0xFF as JPEG data does.
        assertEquals((byte) 0xFF, Files.readAllBytes(Media.file(Uri.parse(saved)).toPath())[0]);
        Bitmap square = BitmapFactory.decodeFile(Media.file(Uri.parse(saved)).getPath());
        // A 1:1 crop of 400x300 keeps the shorter side, giving 300x300.
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());

        Activity viewer = Robolectric.buildActivity(ActivityShowWallpaper.class, show).setup().get();
        // The viewer hides the download icon for an own photo.
        assertFalse(icon(viewer, R.drawable.ic_download).isShown());
        // A leftover file in the wallpaper folder, which setting a new background must remove.
        File old = new File(OtherUtils.makePathWallpaper(app), "old.jpg");
        assertTrue(old.createNewFile());
        icon(viewer, R.drawable.ic_set_wallpaper).performClick();
        // Status 3 marks a set picture background.
        waitFor(() -> MyShare.getStatusWallpaper(app) == 3);
        assertEquals(app.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        assertSetAs(Media.file(Uri.parse(saved)));
        waitFor(() -> !old.exists());

        icon(viewer, R.drawable.ic_share_wallpaper).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the saved uri.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void undecodableCropResultSaysErrorAndNoSizeStoredLimitsTo1080x1920() throws Exception {
        // No size is stored here, so the crop limit falls back to 1080x1920.
        ActivityWallpaper screen = screen();
        IntentForResult crop = pickAndCrop(screen);
        assertEquals(1080, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(1920, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        // Bytes that decode as no picture end in the error toast and start no viewer.
        cropResult(screen, crop, "not a picture".getBytes());
        waitFor(() -> app.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void galleryTileOpensViewerOnItsLinkWithInterstitialEverySecondTap() throws Exception {
        List<View> tiles = tiles(screen());
        // Tiles 1 to 3; tile 0 is the add tile.
        for (int i = 1; i <= 3; i++) {
            tiles.get(i).performClick();
            // the second tap waits for the interstitial's answer (no ad) before opening
            assertEquals(i == 2, shadowOf(app).peekNextStartedActivity() == null);
            Ui.idle(100);
            Intent viewer = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityShowWallpaper.class.getName(), viewer.getComponent().getClassName());
            // Tile i opens the host's wallpaper_i.jpg, e.g. base/s/wallpaper/wallpaper_2.jpg for
            // the second picture.
            assertEquals(host.base() + "/s/wallpaper/wallpaper_" + i + ".jpg",
                    viewer.getStringExtra("data_show_app"));
            // One viewer per tap, no second start.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp-xhdpi")
    public void galleryPictureIsDownloadedOnceFittedSavedThenSetSharedAndSaved() throws Exception {
        Activity viewer = viewer(host.base() + "/s/wallpaper/wallpaper_1.jpg");
        // Setting downloads the picture and saves it before setting it.
        icon(viewer, R.drawable.ic_set_wallpaper).performClick();
        waitFor(() -> MyShare.getStatusWallpaper(app) == 3);
        assertEquals(1, media.inserts);
        File saved = Media.file(Uri.parse("content://media/1")); // the one picture saved
        // 270x480 on an 800x1280 screen: the width stays, the height is cut to the screen's ratio
        Bitmap fitted = BitmapFactory.decodeFile(saved.getPath());
        // 270 * 1280 / 800 = 432, so the height is cut from 480 to 432.
        assertEquals(270, fitted.getWidth());
        assertEquals(432, fitted.getHeight());
        assertSetAs(saved);

        icon(viewer, R.drawable.ic_share_wallpaper).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Download after a set shows one done toast, and the insert count stays 1, so the picture
        // is not saved a second time.
        int toasts = ShadowToast.shownToastCount();
        icon(viewer, R.drawable.ic_download).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        assertEquals(1, media.inserts);
    }

    @Test
    public void pictureTheHostDoesNotServeOrThatIsNoImageSaysError() throws Exception {
        // One name the host does not serve and one file that is no image.
        for (String file : new String[]{"missing.jpg", "list.txt"}) {
            Activity viewer = viewer(host.base() + "/s/wallpaper/" + file);
            int toasts = ShadowToast.shownToastCount();
            icon(viewer, R.drawable.ic_download).performClick();
            // The loading dialog shows while the download runs, then closes on the error toast.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Neither failed picture reached the media store.
        assertEquals(0, media.inserts);
    }

    @Test
    public void removeAdsInViewerIsUnpaidAndSaysError() throws Exception {
        Activity viewer = viewer(host.base() + "/s/wallpaper/wallpaper_1.jpg");
        icon(viewer, R.drawable.ic_remove_ads).performClick();
        // Half a second lets billing answer; it ends with the error toast and no purchase stored.
        Ui.idle(500);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(RmSave.getPay(app));
    }

    @Test
    public void promoListIsDownloadedAndShownOnTheSettingsPage() throws Exception {
        LoadAds.getItemAds(app);
        // The host's promo list has four entries, and with none of the apps installed the settings
        // page shows all three promo rows.
        waitFor(() -> MyShare.getAds(app) != null);
        assertEquals(4, MyShare.getAds(app).size());
        Activity settings = Robolectric.buildActivity(ActivityLockScreen.class).setup().get();
        List<String> texts = Ui.texts(settings.getWindow().getDecorView());
        assertTrue(texts.contains(app.getString(R.string.control_center)));
        assertTrue(texts.contains(app.getString(R.string.assistive_touch)));
        assertTrue(texts.contains(app.getString(R.string.launcher_ios15)));
    }

    // ---- helpers

    /** The wallpaper screen once its gallery list has arrived. */
    private ActivityWallpaper screen() throws Exception {
        ActivityWallpaper screen = Robolectric.buildActivity(ActivityWallpaper.class).setup().get();
        // The gallery has arrived once the add tile and three entries are in the tree.
        waitFor(() -> tiles(screen).size() == 4);
        return screen;
    }

    private Activity viewer(String link) {
        // The viewer reads the picture's link from data_show_app.
        Intent intent = new Intent(app, ActivityShowWallpaper.class).putExtra("data_show_app", link);
        return Robolectric.buildActivity(ActivityShowWallpaper.class, intent).setup().get();
    }

    /**
     * Breadth-first order from Ui.all puts the add tile first.
     */
    private static List<View> tiles(Activity activity) {
        List<View> out = new ArrayList<>();
        for (View v : Ui.all(activity.getWindow().getDecorView()))
            if (v instanceof LayoutWallpaper) out.add(v);
        return out;
    }

    /**
     * Matches an ImageView by the resource its drawable was created from; throws AssertionError if
     * none matches.
     */
    private static ImageView icon(Activity activity, int drawable) {
        for (View v : Ui.all(activity.getWindow().getDecorView()))
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                    && ShadowDrawable.class.cast(shadowOf(((ImageView) v).getDrawable()))
                    .getCreatedFromResId() == drawable) return (ImageView) v;
        throw new AssertionError("no icon " + drawable);
    }

    /** Taps the add tile, answers the picker with a jpeg and returns the crop request. */
    private IntentForResult pickAndCrop(ActivityWallpaper screen) {
        tiles(screen).get(0).performClick();
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is a chooser with request code 3 wrapping ACTION_GET_CONTENT for jpeg and
        // png.
        assertEquals(3, pick.requestCode);
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertArrayEquals(new String[]{"image/jpeg", "image/png"}, get.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // Answering with PICKED makes the screen start uCrop with PICKED as its input.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(PICKED, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return crop;
    }

    /** Writes what uCrop would have cropped to its output and hands the result back as uCrop does. */
    private void cropResult(ActivityWallpaper screen, IntentForResult crop, byte[] content) throws Exception {
        // Writes straight to the output path uCrop was asked for and returns only
        // EXTRA_OUTPUT_URI, as a finished crop does.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.write(new File(output.getPath()).toPath(), content);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    /**
     * Encodes a fresh w by h bitmap as PNG at quality 100 through a temp file and returns its
     * bytes.
     */
    private static byte[] picture(int w, int h) throws Exception {
        File f = File.createTempFile("crop", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Files.readAllBytes(f.toPath());
    }

    /** The lock screen's background is now a copy of picture, and ServiceControl was told (16). */
    private void assertSetAs(File picture) throws Exception {
        // MyShare's wallpaper path must be a file directly in the wallpaper folder with the same
        // bytes as picture.
        File copy = new File(MyShare.getWallpaper(app));
        assertEquals(OtherUtils.makePathWallpaper(app), copy.getParent());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
        // Pops the next started service, so each call expects one fresh ServiceControl start
        // carrying 16.
        Intent told = shadowOf(app).getNextStartedService();
        assertEquals(ServiceControl.class.getName(), told.getComponent().getClassName());
        assertEquals(16, told.getIntExtra("data_id_notification", 0));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 20 ms real sleep and 50 ms looper time, at least 8 s of wall clock
        // and 20 s of looper clock, then asserts the condition.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Ui.idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The phone's media store, which Robolectric lacks: each picture is a file in the cache. */
    public static class Media extends ContentProvider {
        /**
         * Counts inserts, and each count becomes the number of the uri it returns.
         */
        int inserts;
        String mime;

        static File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + uri.getLastPathSegment());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
            // The first insert returns a uri ending in 1, which file() maps to media1.
            return Uri.withAppendedPath(uri, String.valueOf(++inserts));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the cache file in the mode asked for; "w" creates and truncates it.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Queries give no rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports image/jpeg.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            // Reports 1 only if the cache file was removed.
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            // Updates change nothing.
            return 0;
        }
    }
}
