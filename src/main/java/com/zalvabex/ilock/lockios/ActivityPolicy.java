/*
 * Shows a policy consent screen before first use. On creation it saves native-ad settings, loads
 * ad items and creates an RmManager, then wires a link to the policy text and an OK button. OK
 * fades in the ViewPolicy dialog. Accepting there records consent in MyShare and moves to
 * ActivityLockScreen; cancelling fades the dialog out and hides it.
 */
package com.zalvabex.ilock.lockios;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvabex.ilock.lockios.ads.LoadAds;
import com.zalvabex.ilock.lockios.custom.ViewPolicy;
import com.zalvabex.ilock.lockios.rm.RmManager;
import com.zalvabex.ilock.lockios.rm.utils.RmSave;
import com.zalvabex.ilock.lockios.utils.ActionUtils;
import com.zalvabex.ilock.lockios.utils.MyShare;

public class ActivityPolicy extends AppCompatActivity {

    private ViewPolicy viewPolicy;
    private View vMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RmSave.putNativeAds(this);
        LoadAds.getItemAds(this);
        new RmManager(this);
        setContentView(R.layout.activity_policy);
        vMain = findViewById(R.id.rm_main);
        findViewById(R.id.tv_policy).setOnClickListener(v -> ActionUtils.openLink(this, "https://policy.example/"));
        findViewById(R.id.tv_ok).setOnClickListener(this::onClick);
        viewPolicy = findViewById(R.id.dialog_policy);
        // Starts fully transparent so that the fade-in in onClick animates from 0 to 1.
        viewPolicy.setAlpha(0);
        viewPolicy.setPolicyResult(new ViewPolicy.PolicyResult() {
            @Override
            public void onCancel() {
                viewPolicy.animate().alpha(0.0f).setDuration(300).withEndAction(() -> viewPolicy.setVisibility(View.GONE)).start();
            }

            @Override
            public void onOk() {
                MyShare.applyPolicy(ActivityPolicy.this);
                startActivity(new Intent(ActivityPolicy.this, ActivityLockScreen.class));
                finish();
            }
        });
    }

    public void onClick(View view) {
        int[] loc = new int[2];
        vMain.getLocationInWindow(loc);
        // Saves the root view's top offset in the window as the third value, with 0 for width and
        // height. The splash screen saves the opposite: width and height, with 0 third.
        MyShare.putSize(this, new int[]{0, 0, loc[1]});
        // Opens the dialog only when it is GONE, so taps while it is visible do nothing.
        if (viewPolicy.getVisibility() == View.GONE) {
            viewPolicy.show();
            viewPolicy.setVisibility(View.VISIBLE);
            viewPolicy.animate().alpha(1.0f).setDuration(300).withEndAction(null).start();
        }
    }
}
