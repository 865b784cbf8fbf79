/*
 * Lists wallpapers and opens a chosen one in ActivityShowWallpaper, showing a full-screen ad on
 * every second opening. A null item stands for picking the user's own photo. That photo goes
 * through a system chooser and then UCrop, limited to the stored screen size. The crop is saved to
 * the gallery on a worker thread, and the Handler then opens the saved image: on Android Q and
 * above by its path, on older versions by the content Uri from a media scan. pathImage is first
 * the crop target and then the saved gallery copy.
 */
package com.zalvabex.ilock.lockios.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.rm.ads.FullManager;
import com.zalvabex.ilock.lockios.rm.itf.ShowAdsListen;
import com.zalvabex.ilock.lockios.utils.MyShare;
import com.zalvabex.ilock.lockios.utils.OtherUtils;
import com.zalvabex.ilock.lockios.utils.SaveUtils;
import com.zalvabex.ilock.lockios.wallpaper.adapter.WallpaperResult;
import com.zalvabex.ilock.lockios.wallpaper.item.ItemWallpaper;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class ActivityWallpaper extends BaseActivity implements WallpaperResult {
    private  Handler handler;
    private String pathImage;
    private ItemWallpaper itemWallpaper;

    /**
     * Flips on each startShowWallpaper call, so the first wallpaper opens directly, the second
     * waits for an ad, the third opens directly, and so on.
     */
    private boolean show;

    public ActivityWallpaper() {
        this.show = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewWallpaperSetting viewWallpaperSetting = new ViewWallpaperSetting(this);
        viewWallpaperSetting.setInterface(this);
        setContentView(viewWallpaperSetting);

        // An ad is loaded early so it can be ready when show next turns true.
        FullManager.getInstance().loadAds(this, null);


        handler = new Handler(message -> {

            // Code 1 is a failed save; any other code, here 2, opens the saved image.
            if(message.what == 1){
                Toast.makeText(ActivityWallpaper.this, R.string.error, Toast.LENGTH_SHORT).show();

            }else{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    Intent intent = new Intent(ActivityWallpaper.this, ActivityShowWallpaper.class);
                    intent.putExtra("data_show_app", pathImage);
                    startActivity(intent);
                }else{
                    // Versions before Q scan the new file and pass the content Uri from the scan
                    // rather than the file path.
                    MediaScannerConnection.scanFile(this,
                            new String[]{pathImage}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                @Override
                                public void onMediaScannerConnected() {

                                }

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Intent intent = new Intent(ActivityWallpaper.this, ActivityShowWallpaper.class);
                                    intent.putExtra("data_show_app", uri.toString());
                                    startActivity(intent);
                                }
                            });
                }
            }
            return true;
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        FullManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FullManager.getInstance().onPause(this);
    }

    @Override
    public void onItemWallpaperClick(ItemWallpaper itemWallpaper) {
        // A null item stands for choosing a photo from the device instead of a listed wallpaper.
        if (itemWallpaper == null) {
            pickPhoto();
            return;
        }
        this.itemWallpaper = itemWallpaper;
        // Show an interstitial on every other wallpaper opened
        if(show){
            FullManager.getInstance().showAds(this, showAdsListen);

        }else{
            startShowWallpaper();

        }

    }
    /**
     * Every outcome that closes or skips the ad opens the wallpaper, so the user gets through even
     * when no ad shows; a closed ad also loads the next one.
     */
    private final ShowAdsListen showAdsListen = new ShowAdsListen() {
        @Override
        public void onShowError() {
            startShowWallpaper();
        }

        @Override
        public void onCloseAds() {
            FullManager.getInstance().loadAds(ActivityWallpaper.this, null);
            startShowWallpaper();
        }

        @Override
        public void onClickAds() {

        }

        @Override
        public void onAdsIsNull() {
            startShowWallpaper();
        }

        @Override
        public void onShowed() {

        }
    };

    private void startShowWallpaper(){
        // Toggled here rather than in the click handler, so the alternation only moves on once a
        // wallpaper actually opens.
        show = !show;
        Intent intent = new Intent(ActivityWallpaper.this, ActivityShowWallpaper.class);
        // The item's link is passed on, and ActivityShowWallpaper downloads it when it holds an
        // https link.
        intent.putExtra("data_show_app", itemWallpaper.link);
        startActivity(intent);

    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // Request code 3 marks the picker result, which is handed to the cropper in
        // onActivityResult.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.app_name)), 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop returns without an OK result and is ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 3) {
                actionCrop(data.getData());
            } else if (requestCode == UCrop.REQUEST_CROP) {
                new Thread(() -> {
                    try {
                        // Decodes the crop UCrop wrote to pathImage and saves it to the gallery;
                        // any exception, including a failed decode, is sent as code 1.
                        String savedPath = SaveUtils.saveBitmap(ActivityWallpaper.this,
                                BitmapFactory.decodeFile(pathImage),
                                Bitmap.CompressFormat.JPEG, "image/jpeg",
                                "Launcher Wallpaper", "launcher_" + System.currentTimeMillis());

                        File cropFile = new File(pathImage);
                        if (cropFile.exists()) {
                            // The crop file is only an intermediate copy, so it is deleted once
                            // the gallery copy exists.
                            cropFile.delete();
                        }
                        // pathImage is replaced before code 2 is sent, so the handler opens the
                        // gallery copy.
                        pathImage = savedPath;
                        handler.sendEmptyMessage(2);

                    } catch (Exception e) {
                        handler.sendEmptyMessage(1);
                    }
                }).start();
            }
        }
    }

    private void actionCrop(Uri uri) {
        try {
            String name = System.currentTimeMillis() + ".jpg";
            pathImage = OtherUtils.makePathWallpaper(this) + "/" + name;

            int[] sizes = MyShare.getSizes(this);
            int w = sizes[0];
            int h = sizes[1];
            // When no screen size is stored, each missing value falls back separately to 1080 or
            // 1920.
            if (w == 0) {
                w = 1080;
            }
            if (h == 0) {
                h = 1920;
            }

            // UCrop writes its result to pathImage and answers with UCrop.REQUEST_CROP.
            UCrop.of(uri, Uri.fromFile(new File(pathImage)))
                    .withMaxResultSize(w, h)
                    .start(this);
        } catch (Exception e) {
            Log.e("WallpaperCrop", e.getMessage() + "   " + e.toString());
        }
    }
}
