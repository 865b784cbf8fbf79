/*
 * Hosts the lock screen settings screen: it builds a scrollable layout around a ViewLockSetting,
 * styles the system bars, and answers that view's permission requests through the DialogPerResult
 * callbacks. Each settings page it opens goes through one result launcher, and every return from
 * it re-runs viewLockSetting.checkPer(); onResume does the same, so the view re-reads permission
 * state whenever the user comes back. For unpaid users it creates a MyBilling helper and preloads
 * a full-screen ad. goPremium buys through that helper, and openActivityWallpaper shows the ad
 * first and opens the wallpaper screen once the ad closes, fails or is absent.
 */
package com.zalvabex.ilock.lockios;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zalvabex.ilock.lockios.dialog.DialogGoPremium;
import com.zalvabex.ilock.lockios.dialog.DialogPerResult;
import com.zalvabex.ilock.lockios.dialog.RateDialog;
import com.zalvabex.ilock.lockios.rm.a_pro.MyBilling;
import com.zalvabex.ilock.lockios.rm.a_pro.MyBillingResult;
import com.zalvabex.ilock.lockios.rm.ads.FullManager;
import com.zalvabex.ilock.lockios.rm.itf.ShowAdsListen;
import com.zalvabex.ilock.lockios.rm.utils.RmSave;
import com.zalvabex.ilock.lockios.utils.MyShare;
import com.zalvabex.ilock.lockios.view.ViewLockSetting;
import com.zalvabex.ilock.lockios.wallpaper.ActivityWallpaper;

import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class ActivityLockScreen extends AppCompatActivity implements DialogPerResult {

    private ViewLockSetting viewLockSetting;
    /**
     * Holds the "data_service" extra, which the splash screen sets to true only after its opening
     * ad was closed.
     */
    private boolean showAds;
    /**
     * Stays null for paid users, so goPremium and onDestroy check it before use.
     */
    private MyBilling myBilling;
    /**
     * Set by openActivityWallpaper and cleared by openWallpaper. If more than one ad callback
     * fires, for example onShowError and then onCloseAds, only the first starts ActivityWallpaper.
     */
    private boolean showWallpaper;
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts. The returned result is ignored; only checkPer runs. viewLockSetting is set
     * in onCreate, which comes before any launch can happen.
     */
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> viewLockSetting.checkPer());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.color_bg_main));
        window.setNavigationBarColor(getResources().getColor(R.color.color_bg_main));
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_bg_main));
        int flag = 0;
        // Requests dark status bar icons on API 23+ and dark navigation bar icons on API 26+,
        // where each flag exists. On older devices flag stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flag = flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) flag = flag | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        window.getDecorView().setSystemUiVisibility(flag);

        // The root RelativeLayout holds a fill-viewport ScrollView with overscroll bounce, and the
        // ScrollView's only child is ViewLockSetting.
        final RelativeLayout rlMain = new RelativeLayout(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        rlMain.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        viewLockSetting = new ViewLockSetting(this);
        viewLockSetting.setDialogPerResult(this);
        scrollView.addView(viewLockSetting, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(rlMain);
        // Runs after setContentView, so the view receives a root layout that is already attached
        // to the window.
        viewLockSetting.setActivity(this, rlMain);
        showAds = getIntent().getBooleanExtra("data_service", false);

        if (!RmSave.getPay(this)) {
            myBilling = new MyBilling(this, null);
            FullManager.getInstance().loadAds(this, null);
        }
    }

    /**
     * Starts the service with an intent that the caller builds.
     */
    public void sentDataToService(Intent intent) {
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the password view is showing. After the user has rated, back
        // behaves normally; otherwise a rate dialog opens, and its callback finishes the activity.
        if (viewLockSetting.isPassShowing()) return;
        if (MyShare.isRate(this)) super.onBackPressed();
        else {
            new RateDialog(this, this::finish).show();
        }
    }

    @Override
    public void onRequestService() {
        launcher.launch(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    @Override
    public void onRequestDrawOther() {
        // The overlay settings page only exists on API 23+. On older versions nothing is launched,
        // and the view is refreshed only by onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            launcher.launch(intent);
        }
    }

    @Override
    public void onRequestCamera() {
        String[] per;
        // On API 29+ WRITE_EXTERNAL_STORAGE is left out of the request; older versions ask for all
        // three permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            per = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            per = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        Dexter.withContext(this).withPermissions(per).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                // The report is not read; checkPer re-reads whatever was granted or denied.
                viewLockSetting.checkPer();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Goes straight on to the system prompt without showing the user a rationale
                // first.
                permissionToken.continuePermissionRequest();
            }
        }).check();
    }

    @Override
    public void onRequestAccessibility() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.launch(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FullManager.getInstance().onResume(this);
        viewLockSetting.checkPer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FullManager.getInstance().onPause(this);
    }

    public void actionShowAds() {

    }

    @Override
    protected void onDestroy() {
        // Releases billing before the activity is torn down; paid users have no helper to release.
        if (myBilling != null) myBilling.onDestroy();
        super.onDestroy();
    }

    public void goPremium() {
        // Does nothing for paid users. A finished purchase hides the premium view and shows a
        // thank-you dialog. Cancel and no connection show the same error toast, and processing is
        // ignored.
        if (myBilling == null) return;
        myBilling.makePurchase(getString(R.string.id_pay), new MyBillingResult() {
            @Override
            public void onPurchasesProcessing() {
            }

            @Override
            public void onPurchasesDone() {
                viewLockSetting.goneViewPremium();
                DialogGoPremium dialogGoPremium = new DialogGoPremium(ActivityLockScreen.this);
                dialogGoPremium.show();
            }

            @Override
            public void onPurchasesCancel() {
                Toast.makeText(ActivityLockScreen.this, R.string.error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNotConnect() {
                Toast.makeText(ActivityLockScreen.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every outcome except showing and clicking leads to openWallpaper. Closing also preloads the
     * next full-screen ad.
     */
    private final ShowAdsListen showAdsListen = new ShowAdsListen() {
        @Override
        public void onShowed() {
        }

        @Override
        public void onShowError() {
            openWallpaper();
        }

        @Override
        public void onAdsIsNull() {
            openWallpaper();
        }

        @Override
        public void onCloseAds() {
            openWallpaper();
            FullManager.getInstance().loadAds(ActivityLockScreen.this, null);
        }

        @Override
        public void onClickAds() {
            // Stores the time of the ad click.
            RmSave.putTimeAdsClick(ActivityLockScreen.this);
        }
    };

    public void openActivityWallpaper() {
        // The flag must be set before showAds, because the callbacks open the wallpaper screen
        // only while it is true.
        showWallpaper = true;
        FullManager.getInstance().showAds(this, showAdsListen);
    }

    private void openWallpaper() {
        if (showWallpaper) {
            showWallpaper = false;
            startActivity(new Intent(this, ActivityWallpaper.class));
        }
    }
}
