/*
 * Splash screen that routes the user onward. Without stored policy consent, it waits 2.5 s and
 * opens ActivityPolicy. Otherwise, for unpaid users with ad loading enabled, it shows an app-open
 * ad: after 2.3 s if one is cached, or else after loading it, with a 10 s timeout. It then starts
 * ActivityLockScreen and passes "data_service" true only when the ad was closed. Everyone else
 * goes straight to the lock screen. Each delayed step checks the pause flag and finishes the
 * activity instead of moving on while it is in the background.
 */
package com.zalvabex.ilock.lockios;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvabex.ilock.lockios.ads.LoadAds;
import com.zalvabex.ilock.lockios.rm.RmManager;
import com.zalvabex.ilock.lockios.rm.ads.OpenAdsManager;
import com.zalvabex.ilock.lockios.rm.itf.LoadAdsListen;
import com.zalvabex.ilock.lockios.rm.itf.ShowAdsListen;
import com.zalvabex.ilock.lockios.rm.utils.RmSave;
import com.zalvabex.ilock.lockios.utils.MyShare;

public class ActivitySplash extends AppCompatActivity {

    private Handler handler;
    private ProgressBar progressBar;
    /**
     * Time the ad load started. onLoaded uses it to keep the splash visible for a while before the
     * ad appears.
     */
    private long timeLoad;
    /**
     * Set in onPause and cleared in onResume. While true, every delayed step finishes the
     * activity.
     */
    private boolean pause;
    private View vMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(0xFF000000);
        // Lets content draw behind the status and navigation bars, which are both colored black.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flag = flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) flag = flag | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        window.getDecorView().setSystemUiVisibility(flag);

        window.setNavigationBarColor(0xFF000000);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.tv_hi).animate().alpha(1.0f).setDuration(1500).start();
        vMain = findViewById(R.id.rl_main);
        progressBar = findViewById(R.id.pr);
        handler = new Handler();
        // Returns early so that no ads are loaded before the user has accepted the policy.
        if (!MyShare.isApplyPolicy(this)) {
            handler.postDelayed(rPolicy, 2500);
            return;
        }
        if (!RmSave.getPay(this) && RmSave.isLoadAds(this)) {
            RmSave.putNativeAds(this);
            LoadAds.getItemAds(this);
            new RmManager(this);
            // A cached ad is shown after 2.3 s; otherwise a fresh load starts with a 10 s timeout.
            if (OpenAdsManager.getInstance().isAdAvailable())
                handler.postDelayed(rShow, 2300);
            else {
                // Records the load start, which is needed for the delay check in onLoaded.
                timeLoad = System.currentTimeMillis();
                OpenAdsManager.getInstance().loadAds(this, loadAdsListen);
                // fall back to the lock screen if the ad does not load in time
                handler.postDelayed(rTimeOut, 10000);
            }
        } else startAc(false);
    }

    /**
     * Back is ignored, so the splash can only leave through its own routing.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        pause = false;
        // Passes lifecycle changes to OpenAdsManager once onCreate has set the views.
        if (progressBar != null) OpenAdsManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause = true;
        if (progressBar != null) OpenAdsManager.getInstance().onPause(this);
    }

    private final Runnable rShow = new Runnable() {
        @Override
        public void run() {
            // If the app went to the background before the delay ended, the activity finishes
            // instead of showing the ad.
            if (pause) {
                finish();
                return;
            }
            showAds();
        }
    };

    private final Runnable rTimeOut = new Runnable() {
        @Override
        public void run() {
            // A timeout while paused also finishes the activity; otherwise the lock screen opens
            // without an ad.
            if (pause) {
                finish();
                return;
            }
            startAc(false);
        }
    };

    private void startAc(boolean showAds) {
        // Saves the root view's width and height, with 0 as the third value, before leaving the
        // splash.
        if (vMain != null)
            MyShare.putSize(this, new int[]{vMain.getWidth(), vMain.getHeight(), 0});
        Intent intent = new Intent(this, ActivityLockScreen.class);
        intent.putExtra("data_service", showAds);
        startActivity(intent);
        finish();
    }

    private final LoadAdsListen loadAdsListen = new LoadAdsListen() {
        @Override
        public void onLoaded() {
            // Cancels the timeout so it cannot start the lock screen a second time. If the load
            // took more than 1.5 s, the ad shows at once; otherwise it waits 1 s more. For
            // example, a load at 400 ms shows the ad at about 1400 ms.
            handler.removeCallbacks(rTimeOut);
            if (pause) finish();
            else if (System.currentTimeMillis() - timeLoad > 1500) showAds();
            else handler.postDelayed(rShow, 1000);
        }

        @Override
        public void onLoadError() {
            // Removes the timeout here too, then leaves without an ad.
            handler.removeCallbacks(rTimeOut);
            startAc(false);
        }
    };

    private void showAds() {
        OpenAdsManager.getInstance().showAds(this, showAdsListen);
    }

    /**
     * Only onCloseAds passes true; show errors and a missing ad both start the lock screen with
     * false.
     */
    private final ShowAdsListen showAdsListen = new ShowAdsListen() {
        @Override
        public void onShowError() {
            startAc(false);
        }

        @Override
        public void onShowed() {
            // Hides the spinner once the ad is on screen.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onCloseAds() {
            startAc(true);
        }

        @Override
        public void onClickAds() {
            RmSave.putTimeAdsClick(ActivitySplash.this);
        }

        @Override
        public void onAdsIsNull() {
            startAc(false);
        }
    };


    private final Runnable rPolicy = new Runnable() {
        @Override
        public void run() {
            // Saves the same screen size as startAc before it hands over to the policy screen.
            if (vMain != null)
                MyShare.putSize(ActivitySplash.this, new int[]{vMain.getWidth(), vMain.getHeight(), 0});
            startActivity(new Intent(ActivitySplash.this, ActivityPolicy.class));
            finish();
        }
    };
}
