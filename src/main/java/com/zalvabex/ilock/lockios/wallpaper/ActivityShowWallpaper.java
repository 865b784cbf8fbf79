/*
 * Shows one wallpaper and lets the user set it, share it or save it, or buy premium. The image
 * arrives as an "data_show_app" extra: either an https link, which is downloaded on a worker
 * thread, cut to the screen's aspect ratio and saved to the gallery, or a local path or content
 * Uri that is used directly. Worker threads report back through a Handler with integer codes. The
 * handler then shows toasts, runs the chosen action, or, after a wallpaper file is copied, records
 * it in MyShare and notifies ServiceControl. The status field holds the button pressed, and the
 * later steps read it.
 */
package com.zalvabex.ilock.lockios.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.dialog.DialogGoPremium;
import com.zalvabex.ilock.lockios.dialog.DialogLoad;
import com.zalvabex.ilock.lockios.rm.a_pro.MyBilling;
import com.zalvabex.ilock.lockios.rm.a_pro.MyBillingResult;
import com.zalvabex.ilock.lockios.rm.utils.RmSave;
import com.zalvabex.ilock.lockios.service.ServiceControl;
import com.zalvabex.ilock.lockios.utils.ActionUtils;
import com.zalvabex.ilock.lockios.utils.MyShare;
import com.zalvabex.ilock.lockios.utils.OtherUtils;
import com.zalvabex.ilock.lockios.utils.SaveUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ActivityShowWallpaper extends BaseActivity implements WallpaperShowResult {
    /**
     * These values name the pending action in status; 2 and 3 are also sent as handler codes,
     * where 2 means the download was saved and 3 that it failed.
     */
    private static final int STATUS_WALLPAPER = 1;
    private static final int STATUS_SHARE = 2;
    private static final int STATUS_SAVE = 3;

    private String path;

    private int status;
    /**
     * Stays null for links until the download is saved, so the first action on a link downloads
     * and later actions reuse the saved copy.
     */
    private String pathImage;
    private Handler handler;
    private DialogLoad dialogLoad;
    private MyBilling myBilling;
    private ViewShowWallpaper viewShowWallpaper;
    private String name;
    /**
     * name and pathWallpaper describe the file most recently copied by setWallpaper, and the
     * handler reads them when code 100 arrives.
     */
    private String pathWallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogLoad = new DialogLoad(this);
        viewShowWallpaper = new ViewShowWallpaper(this);
        viewShowWallpaper.setWallpaperShowResult(this);
        setContentView(viewShowWallpaper);
        if (getIntent() == null) {
            finish();
            return;
        }
        path = getIntent().getStringExtra("data_show_app");
        if (path == null || path.isEmpty()) {
            finish();
            return;
        }

        // Anything without an https link is treated as an image already on the device, so no
        // download is needed and the save button is hidden.
        if (!path.toLowerCase().contains("https:/")) {
            pathImage = path;
            viewShowWallpaper.goneImageSave();
        }

        viewShowWallpaper.setPathWallpaper(path);

        // Runs on the main thread, so the toasts, the dialog and the action that follows all come
        // after the worker threads have posted their results.
        handler = new Handler(message -> {
            if (dialogLoad.isShowing()) {
                dialogLoad.cancel();
            }
            if (message.what == STATUS_SAVE) {
                Toast.makeText(ActivityShowWallpaper.this, R.string.error, Toast.LENGTH_SHORT).show();
            } else if (message.what == STATUS_SHARE) {
                // Code 2 follows a finished download; the short delay runs the pending share or
                // wallpaper step after the dialog has closed.
                Toast.makeText(ActivityShowWallpaper.this, R.string.complete, Toast.LENGTH_SHORT).show();
                handler.postDelayed(this::actionDone, 200);
            } else if (message.what == 100) {
                // Code 100 means the copy succeeded: earlier wallpaper files are cleared in the
                // background, apart from the new name handed over, and the new path and status 3
                // are stored before ServiceControl is started.
                new Thread(() -> OtherUtils.clearWallpaper(ActivityShowWallpaper.this, name)).start();
                MyShare.putWallpaper(ActivityShowWallpaper.this, pathWallpaper);
                MyShare.putStatusWallpaper(ActivityShowWallpaper.this, 3);

                Intent intent = new Intent(ActivityShowWallpaper.this, ServiceControl.class);
                intent.putExtra("data_id_notification", 16);
                startService(intent);

                Toast.makeText(ActivityShowWallpaper.this, R.string.done, Toast.LENGTH_SHORT).show();
            } else if (message.what == 200) {
                Toast.makeText(ActivityShowWallpaper.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
            return true;
        });

        // Billing is only set up for users who have not paid, and onGoPremium does nothing when it
        // is null.
        if (!RmSave.getPay(this)) {
            myBilling = new MyBilling(this, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewShowWallpaper.onResume();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onSetWallpaper() {
        status = STATUS_WALLPAPER;
        saveWallpaper();
    }

    @Override
    public void onShare() {
        status = STATUS_SHARE;
        saveWallpaper();
    }

    @Override
    public void onSave() {
        status = STATUS_SAVE;
        saveWallpaper();
    }

    @Override
    public void onGoPremium() {
        // Users who have already paid have no MyBilling, so the purchase flow is skipped.
        if (myBilling == null) {
            return;
        }

        myBilling.makePurchase(getString(R.string.id_pay), new MyBillingResult() {
            @Override
            public void onPurchasesDone() {
                new DialogGoPremium(ActivityShowWallpaper.this).show();
            }

            @Override
            public void onPurchasesProcessing() {

            }

            @Override
            public void onPurchasesCancel() {
                Toast.makeText(ActivityShowWallpaper.this, R.string.error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNotConnect() {
                Toast.makeText(ActivityShowWallpaper.this, R.string.error, Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void saveWallpaper() {
        // Without a local copy the image is downloaded first, and the pending action runs later
        // from actionDone.
        if (pathImage == null || pathImage.isEmpty()) {
            if (!dialogLoad.isShowing()) {
                dialogLoad.show();
            }
            new Thread(() -> {
                try {
                    URL url = new URL(path.replace("www.dropbox", "dl.dropboxusercontent"));
                    InputStream input = url.openConnection().getInputStream();
                    Bitmap downloaded = BitmapFactory.decodeStream(input);
                    input.close();
                    // A body that is not an image decodes to null and counts as a failed download.
                    if (downloaded == null) throw new IOException("not an image");

                    Bitmap cut = null;

                    float w = getResources().getDisplayMetrics().widthPixels;
                    float h = getResources().getDisplayMetrics().heightPixels;
                    float screenRatio = w / h;
                    // Only images narrower than the screen are cut; wider ones are saved whole.
                    float imageRatio = (float) downloaded.getWidth() / downloaded.getHeight();
                    // Cut narrower images to the screen aspect ratio
                    if (imageRatio < screenRatio) {
                        int cutWidth = downloaded.getWidth();
                        // For a 1080x1920 screen and a 1000x2000 image, 0.5 < 0.5625, so the cut
                        // is 1000x1777 and only the top 1777 rows are kept because the image is
                        // drawn at 0,0.
                        int cutHeight = (int) (downloaded.getWidth() * h / w);
                        cut = Bitmap.createBitmap(cutWidth, cutHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(cut);
                        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                        canvas.drawBitmap(downloaded, 0, 0, paint);
                    }

                    Bitmap bitmap;
                    if (cut == null) {
                        bitmap = downloaded;
                    } else {
                        bitmap = cut;
                    }

                    // pathImage is assigned before the message is sent, so the handler and
                    // actionDone see the saved path.
                    pathImage = SaveUtils.saveBitmap(ActivityShowWallpaper.this,
                            bitmap,
                            Bitmap.CompressFormat.JPEG, "image/jpeg",
                            "Launcher Wallpaper", "launcher_" + System.currentTimeMillis());

                    handler.sendEmptyMessage(STATUS_SHARE);

                } catch (IOException e) {
                    // Sends the same value as STATUS_SAVE, which the handler shows as an error
                    // toast.
                    handler.sendEmptyMessage(3);
                }
            }).start();
        } else {
            // With a local copy the action runs straight away; a save only shows a toast, since
            // the file is already on the device.
            if (status == STATUS_SHARE) {
                ActionUtils.shareMore(this, Uri.parse(pathImage));
            } else if (status == STATUS_WALLPAPER) {
                setWallpaper(Uri.parse(pathImage));
            } else {
                Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void actionDone() {
        // From Android Q the saved path is used directly; older versions scan the file first to
        // get a content Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (status == STATUS_SHARE) {
                ActionUtils.shareMore(ActivityShowWallpaper.this, Uri.parse(pathImage));
            } else if (status == STATUS_WALLPAPER) {
                setWallpaper(Uri.parse(pathImage));
            }
        } else {
            MediaScannerConnection.scanFile
                    (this, new String[]{pathImage},
                            null, new
                                    MediaScannerConnection.MediaScannerConnectionClient() {

                                        @Override
                                        public void onMediaScannerConnected() {
                                        }

                                        @Override
                                        public void onScanCompleted(String scannedPath, Uri scannedUri) {
                                            // The scanned Uri replaces the file path, so later
                                            // taps reuse it without scanning again.
                                            pathImage = scannedUri.toString();

                                            if (status == STATUS_SHARE) {
                                                ActionUtils.shareMore(ActivityShowWallpaper.this, scannedUri);
                                            } else if (status == STATUS_WALLPAPER) {
                                                setWallpaper(scannedUri);
                                            }
                                        }
                                    });
        }
    }

    private void setWallpaper(final Uri uri) {
        // A timestamped name keeps each copied wallpaper separate, and code 100 passes this name
        // to the cleanup.
        name = System.currentTimeMillis() + ".jpg";
        this.pathWallpaper = OtherUtils.makePathWallpaper(ActivityShowWallpaper.this) + "/" + name;
        new Thread(() -> {
            // The copy runs off the main thread; code 100 means success and 200 means failure.
            if (OtherUtils.saveFile(this, uri, this.pathWallpaper)) {
                handler.sendEmptyMessage(100);
            } else {
                handler.sendEmptyMessage(200);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        if (myBilling != null) {
            myBilling.onDestroy();
        }
        super.onDestroy();
    }
}
