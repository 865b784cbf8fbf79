/*
 * Builds the lock-screen settings page as a vertical stack of grouped rows: a cover image,
 * optional promotional rows, lock controls, notification controls and app links. Each switch or
 * row stores its choice through MyShare and then tells the running service through
 * activity.sentDataToService, using a numbered intent from makeIntent. Password work runs as a
 * small state machine: a handler sets statusPass and passBuffer, showViewPass lays a ViewPassSetup
 * over rlMain, and passEnterResult advances or finishes the flow on each entered code. setActivity
 * must be called before any row is tapped, because the handlers use activity and rlMain. Most
 * handlers do nothing until permissionDone is true.
 */
package com.zalvabex.ilock.lockios.view;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zalvabex.ilock.lockios.ActivityLockScreen;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.ads.ItemMyAds;
import com.zalvabex.ilock.lockios.custom.ViewItem;
import com.zalvabex.ilock.lockios.custom.ViewSeekbarSetting;
import com.zalvabex.ilock.lockios.dialog.DialogChangeBg;
import com.zalvabex.ilock.lockios.dialog.DialogNotification;
import com.zalvabex.ilock.lockios.dialog.DialogRequestLockAndControl;
import com.zalvabex.ilock.lockios.dialog.DialogResult;
import com.zalvabex.ilock.lockios.dialog.RateDialog;
import com.zalvabex.ilock.lockios.rm.nativenew.ViewNative;
import com.zalvabex.ilock.lockios.rm.utils.RmSave;
import com.zalvabex.ilock.lockios.rm.utils.RmUtils;
import com.zalvabex.ilock.lockios.utils.ActionUtils;
import com.zalvabex.ilock.lockios.utils.CheckUtils;
import com.zalvabex.ilock.lockios.utils.LoadApps;
import com.zalvabex.ilock.lockios.utils.MyShare;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewLockSetting extends BaseSetting {
    /**
     * Kept as fields so checkPer can dim both groups to half alpha while permissions are missing.
     */
    private final LinearLayout llLock, llNoti;
    private final ViewItem vEna, vPass, vChangePass;
    private ViewItem vLocation;
    private final ViewPassSetup viewPassSetup;
    private RelativeLayout rlMain;
    /**
     * The code to compare against: the stored password for the remove, disable and change flows,
     * or the first entry of a new password.
     */
    private String passBuffer;
    /**
     * First entry of the replacement password during a change flow, checked against the re-entry.
     */
    private String passChange;
    private final ViewSeekbarSetting vSetting;
    /**
     * The flow chosen by the last handler, one of the constants below; passEnterResult dispatches
     * on it, while viewPassSetup's own status tracks the step within that flow.
     */
    private int statusPass;
    private ViewItem vPremium;
    private ActivityLockScreen activity;
    /**
     * Set by onClickAds just before the promo dialog opens, and read when that dialog's action
     * fires.
     */
    private String pkgAds;

    public ViewLockSetting(Context context) {
        super(context);
        setLayoutTransition(new LayoutTransition());
        setTitle(R.string.lock_screen);
        int w = getResources().getDisplayMetrics().widthPixels;

        // Row height is a seventh of the screen width, so a 1080 px wide screen gives 154 px rows.
        int h = w / 7;
        LinearLayout.LayoutParams params;
        ImageView imCover = new ImageView(context);
        // Cover height is 48.76% of the width, so the cover keeps one aspect on any screen; for
        // 1080 px this is (int) 526.608 = 526 px.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48.76f * w / 100f));
        int margin = w / 25;
        // With 1080 px: 43 px on each side, 36 px above and 54 px below.
        params.setMargins(margin, w / 30, margin, w / 20);
        addView(imCover, params);
        RequestOptions options = new RequestOptions();
        options = options.transform(new CenterCrop(),
                new RoundedCorners((int) getResources().getDimension(R.dimen.border_layout_setting)));
        Glide.with(imCover).load("file:///android_asset/cover.jpg").apply(options).into(imCover);

        // Sets permissionDone, which decides whether the permission block is added below the
        // cover.
        checkPer();
        if (!permissionDone) {
            addLayoutPer();
        }
        // A null list adds no promo rows. Otherwise a row is made only for an entry whose nam is
        // not "0", whose package is neither installed nor this app, and which matches one of the
        // three packages below; other entries are skipped.
        ArrayList<ItemMyAds> ads = MyShare.getAds(context);
        if (ads != null) {
            ViewItem viewLast = null;
            LinearLayout llAds = makeL(0);
            for (ItemMyAds ad : ads) {
                if (!ad.nam.equals("0")) {
                    if (!LoadApps.checkAppForPackage(context, ad.pkg)
                            && !ad.pkg.equals(context.getPackageName())) {
                        switch (ad.pkg){
                            case "com.notificationcenter.icenter":
                                viewLast = new ViewItem(context);
                                viewLast.setOnClickListener(this::onClickAds);
                                viewLast.setItem(R.drawable.ic_control_center, R.string.control_center);
                                viewLast.addNext();
                                llAds.addView(viewLast, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                                break;
                            case "com.easytouch.controlios.asistivetouch":
                                viewLast = new ViewItem(context);
                                viewLast.setOnClickListener(this::onClickAds);
                                viewLast.setItem(R.drawable.ic_assistive_touch, R.string.assistive_touch);
                                viewLast.addNext();
                                llAds.addView(viewLast, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                                break;
                            case "com.ilauncher.launcherios.widget":
                                viewLast = new ViewItem(context);
                                viewLast.setOnClickListener(this::onClickAds);
                                viewLast.setItem(R.drawable.ic_launcher, R.string.launcher_ios15);
                                viewLast.addNext();
                                llAds.addView(viewLast, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                                break;
                        }
                    }
                }
            }
            // The last promo row added drops its divider so the group ends cleanly; viewLast stays
            // null when no row was made.
            if (viewLast != null) {
                viewLast.goneDivider();
            }
        }

        llLock = makeL(4);

        // The native ad block is added only for users without a recorded payment.
        if (!RmSave.getPay(context)) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, margin);
            addView(new ViewNative(context), params);
        }
        llNoti = makeL(4);
        LinearLayout llApp = makeL(4);

        // Runs again now that llLock and llNoti exist, so the override's alpha step has both
        // groups to work on when llPer is set.
        checkPer();

        llLock.setLayoutTransition(new LayoutTransition());

        ViewItem vPre = new ViewItem(context);
        vPre.addNext();
        vPre.setItem(R.drawable.ic_preview_lockscreen, R.string.preview_lock);
        llLock.addView(vPre, LinearLayout.LayoutParams.MATCH_PARENT, h);
        // Without permissions the tap is ignored; otherwise the service gets intent 7 for a
        // preview.
        vPre.setOnClickListener(v -> {
            if (!permissionDone) {
                return;
            }
            activity.sentDataToService(makeIntent(7));
        });

        boolean lockEnabled = MyShare.enableLockScreen(context);

        vEna = new ViewItem(context);
        vEna.addSwitch(this::onSwitchEnable, lockEnabled);
        vEna.setItem(R.drawable.ic_lock_screen, R.string.enable_lock);
        llLock.addView(vEna, LinearLayout.LayoutParams.MATCH_PARENT, h);

        // An empty stored password means no password is set; every check in this class uses that
        // rule.
        boolean hasPass = !MyShare.getPassword(context).isEmpty();

        vPass = new ViewItem(context);
        // The password switch starts on only when the lock is enabled and a password exists.
        vPass.addSwitch(this::onSwitchPassword, lockEnabled && hasPass);
        vPass.setItem(R.drawable.ic_password_lock, R.string.password);
        llLock.addView(vPass, LinearLayout.LayoutParams.MATCH_PARENT, h);

        vChangePass = new ViewItem(context);
        vChangePass.addNext();
        vChangePass.setItem(R.drawable.ic_change_pass, R.string.change_pass);
        // The change flow loads the stored password into passBuffer, so its first step asks for
        // the current code.
        vChangePass.setOnClickListener(v -> {
            activity.actionShowAds();
            statusPass = ViewLockSetting.CHANGE_PASS;
            passBuffer = MyShare.getPassword(getContext());
            showViewPass();
        });
        llLock.addView(vChangePass, LinearLayout.LayoutParams.MATCH_PARENT, h);

        ViewItem vUn = new ViewItem(context);
        vUn.addNext();
        vUn.setItem(R.drawable.disable_system_lock, R.string.disable_system_lock);
        llLock.addView(vUn, LinearLayout.LayoutParams.MATCH_PARENT, h);
        vUn.setOnClickListener(v -> {
            if (!permissionDone) {
                return;
            }
            getContext().startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
        });
        // The location row is added only while fine location is not granted, so vLocation can stay
        // null; the permission listener checks for that.
        if (!CheckUtils.checkPer(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            vLocation = new ViewItem(context);
            vLocation.addNext();
            vLocation.setOnClickListener(this::requestLocation);
            vLocation.setItem(R.drawable.ic_location, R.string.location);
            llLock.addView(vLocation, LinearLayout.LayoutParams.MATCH_PARENT, h);
        }
        ViewItem vBg = new ViewItem(context);
        vBg.addNext();
        vBg.goneDivider();
        vBg.setOnClickListener(this::changeBg);
        vBg.setItem(R.drawable.ic_bg, R.string.bg);
        llLock.addView(vBg, LinearLayout.LayoutParams.MATCH_PARENT, h);

        // Made once and left transparent; it is attached to rlMain only while a password flow is
        // shown.
        viewPassSetup = new ViewPassSetup(context);
        viewPassSetup.setPassEnterResult(passEnterResult);
        viewPassSetup.setAlpha(0f);
        // Must come after vPass and vChangePass exist, since it sets their starting visibility.
        checkPassword(lockEnabled, hasPass);

        ViewItem vNoti = new ViewItem(context);
        vNoti.addSwitch(this::onSwitchEnableNoti, MyShare.enableNotification(context));
        vNoti.setItem(R.drawable.ic_notification_setting, R.string.enable_notification);
        llNoti.addView(vNoti, LinearLayout.LayoutParams.MATCH_PARENT, h);

        ViewItem vSize = new ViewItem(context);
        vSize.addNext();
        vSize.setOnClickListener(this::showSetting);
        vSize.setItem(R.drawable.ic_resize, R.string.resize);
        llNoti.addView(vSize, LinearLayout.LayoutParams.MATCH_PARENT, h);

        ViewItem vColor = new ViewItem(context);
        vColor.addNext();
        vColor.setOnClickListener(this::showSetting);
        vColor.setItem(R.drawable.ic_color_setting, R.string.color);
        llNoti.addView(vColor, LinearLayout.LayoutParams.MATCH_PARENT, h);

        ViewItem vSwitch = new ViewItem(context);
        // Vibration is only stored, with no intent to the service, unlike the time format switch
        // below, which also sends intent 17.
        vSwitch.addSwitch((v, isChecked) -> {
            if (!permissionDone) {
                return;
            }
            MyShare.putVibrationNotification(getContext(), isChecked);
        }, MyShare.vibrationNotification(context));
        vSwitch.setItem(R.drawable.ic_vibration, R.string.vibration);
        llNoti.addView(vSwitch, LinearLayout.LayoutParams.MATCH_PARENT, h);

        ViewItem vFormat = new ViewItem(context);
        vFormat.goneDivider();
        vFormat.addSwitch((v, isChecked) -> {
            if (!permissionDone) {
                return;
            }
            MyShare.putTimeFormat(getContext(), isChecked);
            activity.sentDataToService(makeIntent(17));
        }, MyShare.isTimeFormat(context));
        vFormat.setItem(R.drawable.ic_time_format, R.string.time_format);
        llNoti.addView(vFormat, LinearLayout.LayoutParams.MATCH_PARENT, h);

        vSetting = new ViewSeekbarSetting(context);
        // Each seekbar change below stores its value and sends intent 10 so the service redraws
        // the notification.
        vSetting.setupSize(MyShare.getSizeNotification(context));
        vSetting.setSizeResult(new ViewSeekbarSetting.SizeResult() {
            @Override
            public void onWidthChange(int w) {
                MyShare.putWidthNotification(getContext(), w);
                activity.sentDataToService(makeIntent(10));
            }

            @Override
            public void onHeightChange(int h) {
                MyShare.putHeightNotification(getContext(), h);
                activity.sentDataToService(makeIntent(10));
            }

            @Override
            public void onColorChange(int color) {
                MyShare.putColorNotification(getContext(), color);
                activity.sentDataToService(makeIntent(10));
            }
        });
        // app
        if (!RmSave.getPay(context)) {
            // Created only for users without a payment, so goneViewPremium has to null-check it.
            vPremium = new ViewItem(context);
            vPremium.setItem(R.drawable.ic_premium, R.string.go_premium);
            vPremium.setOnClickListener(this::goPremium);
            vPremium.addNext();
            llApp.addView(vPremium, LinearLayout.LayoutParams.MATCH_PARENT, h);
        }
        ViewItem vApp = new ViewItem(context);
        vApp.setItem(R.drawable.ic_download_setting, R.string.download_other_app);
        vApp.setOnClickListener(this::otherApp);
        vApp.addNext();
        llApp.addView(vApp, LinearLayout.LayoutParams.MATCH_PARENT, h);

        ViewItem vRate = new ViewItem(context);
        vRate.setItem(R.drawable.ic_star, R.string.rate_star);
        vRate.setOnClickListener(this::rate);
        vRate.addNext();
        llApp.addView(vRate, LinearLayout.LayoutParams.MATCH_PARENT, h);

        ViewItem vPolicy = new ViewItem(context);
        vPolicy.setItem(R.drawable.ic_policy, R.string.policy);
        vPolicy.setOnClickListener(this::policy);
        vPolicy.addNext();
        vPolicy.goneDivider();
        llApp.addView(vPolicy, LinearLayout.LayoutParams.MATCH_PARENT, h);
    }

    /**
     * Without permissions the switch is forced off and any stored enabled flag is cleared.
     * Disabling a lock that has a password does not store anything here: it opens the DIS_LOCK
     * flow, and the flag changes only when the right code is entered. A cancel turns the switch
     * back on.
     */
    private void onSwitchEnable(ViewItem viewItem, boolean isChecked) {
        if (!permissionDone) {
            viewItem.setStatus(false);
            if (MyShare.enableLockScreen(getContext())) {
                MyShare.putEnableLockScreen(getContext(), false);
            }
            return;
        }
        // Enabling the lock shows the password row; its switch and the change-password row follow
        // the stored password.
        if (isChecked) {
            MyShare.putEnableLockScreen(getContext(), true);
            activity.sentDataToService(makeIntent(5));
            boolean hasPass = !MyShare.getPassword(getContext()).isEmpty();
            checkPassword(true, hasPass);
            vPass.setStatus(hasPass);
        } else {
            // With no password set, e.g. an empty string, the lock is turned off at once without
            // asking for a code.
            passBuffer = MyShare.getPassword(getContext());
            if (passBuffer.isEmpty()) {
                MyShare.putEnableLockScreen(getContext(), false);
                activity.sentDataToService(makeIntent(5));
                checkPassword(false, false);
            } else {
                statusPass = DIS_LOCK;
                showViewPass();
            }
        }
    }

    /**
     * Same permission guard as the lock switch; otherwise stores the choice and sends intent 9.
     */
    private void onSwitchEnableNoti(ViewItem viewItem, boolean isChecked) {
        if (!permissionDone) {
            viewItem.setStatus(false);
            if (MyShare.enableNotification(getContext())) {
                MyShare.putEnableNotification(getContext(), false);
            }
            return;
        }
        MyShare.putEnableNotification(getContext(), isChecked);
        activity.sentDataToService(makeIntent(9));
    }

    private void onSwitchPassword(ViewItem viewItem, boolean isChecked) {
        if (!permissionDone) {
            // Passing !isChecked flips the switch back to where it was before the tap.
            viewItem.setStatus(!isChecked);
            return;
        }
        // NEW_PASS needs an entry and a matching re-entry; REMOVE_PASS needs the stored code,
        // loaded into passBuffer.
        activity.actionShowAds();
        if (isChecked) {
            statusPass = NEW_PASS;
        } else {
            statusPass = REMOVE_PASS;
            passBuffer = MyShare.getPassword(getContext());
        }
        showViewPass();
    }

    public void setActivity(ActivityLockScreen activity, RelativeLayout rlMain) {
        this.activity = activity;
        this.rlMain = rlMain;
    }

    /**
     * Flow and step codes shared with ViewPassSetup.setStatusPass; NULL_PASS means no flow is
     * running.
     */
    public static final int NULL_PASS = 0;
    public static final int NEW_PASS = 1;
    public static final int REMOVE_PASS = 2;
    public static final int CHANGE_PASS = 3;
    public static final int REENTER_PASS = 4;
    public static final int DIS_LOCK = 5;

    public void showViewPass() {
        // The overlay is added only when it is not already a child, so repeated calls never add it
        // twice.
        if (rlMain.indexOfChild(viewPassSetup) == -1) {
            rlMain.addView(viewPassSetup, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        viewPassSetup.setStatusPass(statusPass);
        // Fades the overlay in over 300 ms.
        viewPassSetup.animate().alpha(1f).setDuration(300).withEndAction(null).start();
    }

    public void hideViewPass() {
        // The flow is over, so a cancel during the fade finds no flow to undo.
        statusPass = NULL_PASS;
        // Removal waits for the 300 ms fade to end, so the overlay stays a child of rlMain and
        // isPassShowing still reports it until then.
        viewPassSetup.animate().alpha(0f).setDuration(300).withEndAction(() -> rlMain.removeView(viewPassSetup)).start();
    }

    /**
     * The password row shows only while the lock is enabled, and the change row only when a
     * password also exists.
     */
    private void checkPassword(boolean lockEnabled, boolean hasPass) {
        if (lockEnabled) {
            vPass.setVisibility(VISIBLE);
            if (hasPass) {
                vChangePass.setVisibility(VISIBLE);
            } else {
                vChangePass.setVisibility(GONE);
            }
        } else {
            vPass.setVisibility(GONE);
            vChangePass.setVisibility(GONE);
        }
    }

    /**
     * Receives each code entered in the overlay and each cancel, and acts on statusPass.
     */
    private final ViewPassSetup.PassEnterResult passEnterResult = new ViewPassSetup.PassEnterResult() {
        @Override
        public void onCancel() {
            // Each switch flipped before confirmation, so a cancel puts it back: removing turns
            // the password switch on, a new password turns it off, disabling turns the lock switch
            // on. CHANGE_PASS started from a plain row, so there is nothing to restore.
            switch (statusPass) {
                case REMOVE_PASS:
                    vPass.setStatus(true);
                    break;
                case NEW_PASS:
                    vPass.setStatus(false);
                    break;
                case DIS_LOCK:
                    vEna.setStatus(true);
                    break;
            }
            statusPass = NULL_PASS;
            hideViewPass();
        }

        @Override
        public void onPassResult(String pass) {
            switch (statusPass) {
                // Two steps: the first entry is kept in passBuffer and the overlay moves to
                // REENTER_PASS; a matching second entry is stored and sent as intent 8. A mismatch
                // calls error and stays on re-entry, keeping the first entry.
                case NEW_PASS: {
                    if (viewPassSetup.getStatusPass() == NEW_PASS) {
                        passBuffer = pass;
                        viewPassSetup.setStatusPass(REENTER_PASS);
                    } else if (passBuffer.equals(pass)) {
                        MyShare.putPassword(getContext(), pass);
                        activity.sentDataToService(makeIntent(8));
                        hideViewPass();
                        Toast.makeText(getContext(), R.string.complete, Toast.LENGTH_SHORT).show();
                        checkPassword(true, true);
                    } else {
                        viewPassSetup.error();
                    }
                    break;
                }
                case REMOVE_PASS: {
                    // The entered code must equal the stored one; the password is then stored as
                    // an empty string, which means no password, and the change row is hidden.
                    if (passBuffer.equals(pass)) {
                        MyShare.putPassword(getContext(), "");
                        activity.sentDataToService(makeIntent(8));
                        hideViewPass();
                        checkPassword(true, false);
                    } else {
                        viewPassSetup.error();
                    }
                    break;
                }
                // Three steps: the current code, checked against passBuffer; the new code, kept in
                // passChange; then the re-entry. For example current 1234, new 5678, re-entry 5678
                // stores 5678, while re-entry 5679 calls error and waits for another try.
                case CHANGE_PASS: {
                    if (viewPassSetup.getStatusPass() == CHANGE_PASS) {
                        if (passBuffer.equals(pass)) {
                            viewPassSetup.setStatusPass(NEW_PASS);
                        } else {
                            viewPassSetup.error();
                        }
                    } else if (viewPassSetup.getStatusPass() == NEW_PASS) {
                        passChange = pass;
                        viewPassSetup.setStatusPass(REENTER_PASS);
                    } else if (passChange.equals(pass)) {
                        MyShare.putPassword(getContext(), pass);
                        activity.sentDataToService(makeIntent(8));
                        hideViewPass();
                        Toast.makeText(getContext(), R.string.complete, Toast.LENGTH_SHORT).show();
                        checkPassword(true, true);
                    } else {
                        viewPassSetup.error();
                    }
                    break;
                }
                // The right code turns the lock off, sends intent 5 and hides both password rows.
                case DIS_LOCK: {
                    if (passBuffer.equals(pass)) {
                        MyShare.putEnableLockScreen(getContext(), false);
                        activity.sentDataToService(makeIntent(5));
                        hideViewPass();
                        checkPassword(false, false);
                    } else {
                        viewPassSetup.error();
                    }
                    break;
                }
            }
        }
    };


    /**
     * Has a side effect: when the overlay is attached it cancels the running flow and starts the
     * fade out. During that fade the overlay is still a child, so a second call returns true
     * again, and onCancel, which then sees NULL_PASS, only hides again.
     */
    public boolean isPassShowing() {
        boolean showing = rlMain.indexOfChild(viewPassSetup) >= 0;
        if (showing) {
            passEnterResult.onCancel();
        }
        return showing;
    }

    @Override
    public void checkPer() {
        // After the base check, shows the permission block and dims both groups to 0.5 while
        // permissions are missing, or hides it and restores full alpha. Nothing changes while
        // llPer is null.
        super.checkPer();
        if (llPer != null) {
            if (permissionDone) {
                if (llPer.getVisibility() == VISIBLE) {
                    llPer.setVisibility(GONE);
                }
                llLock.setAlpha(1f);
                llNoti.setAlpha(1f);
            } else {
                if (llPer.getVisibility() == GONE) {
                    llPer.setVisibility(VISIBLE);
                }
                llLock.setAlpha(0.5f);
                llNoti.setAlpha(0.5f);
            }
        }
    }

    private void showSetting(View v) {
        if (!permissionDone) {
            return;
        }
        activity.actionShowAds();
        // The size and colour controls open only while notifications are enabled; otherwise a
        // toast asks the user to enable them.
        if (!MyShare.enableNotification(getContext())) {
            Toast.makeText(getContext(), R.string.please_ena_notification, Toast.LENGTH_SHORT).show();
            return;
        }
        vSetting.showView(rlMain);
    }

    private void changeBg(View v) {
        if (!permissionDone) {
            return;
        }
        DialogChangeBg dialogChangeBg = new DialogChangeBg(getContext(), status -> {
            // Status 3 opens the wallpaper screen. Any other value is stored and sent as intent 16
            // only when it differs from the stored one, so picking the current choice again does
            // nothing.
            if (status == 3) {
                activity.openActivityWallpaper();
            } else {
                if (MyShare.getStatusWallpaper(getContext()) != status) {
                    MyShare.putStatusWallpaper(getContext(), status);
                    activity.sentDataToService(makeIntent(16));
                    Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogChangeBg.show();
    }

    private void goPremium(View v) {
        // Hands off to the activity; goneViewPremium can hide this row afterwards.
        activity.goPremium();
    }

    private void otherApp(View v) {
        ActionUtils.openOtherApps(getContext());
    }

    private void rate(View v) {
        new RateDialog(getContext()).show();
    }

    private void policy(View v) {
        // Opens the fixed policy link in the context of the tapped view.
        ActionUtils.openLink(v.getContext(), "https://policy.example/");
    }

    public void goneViewPremium() {
        if (vPremium != null) {
            vPremium.setVisibility(GONE);
        }
    }

    private void requestLocation(View v) {
        // Explains the request in a dialog first, and asks for fine and coarse location only when
        // its action is chosen. The location row is hidden only when every requested permission is
        // granted; a denial leaves it in place.
        DialogNotification dialogNotification = new DialogNotification(getContext(), new DialogResult() {
            @Override
            public void onAction() {
                Dexter.withContext(getContext())
                        .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION
                                , Manifest.permission.ACCESS_COARSE_LOCATION)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    if (vLocation != null) {
                                        vLocation.setVisibility(GONE);
                                    }
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                           PermissionToken token) {
                                // Continues the request without extra UI when the system would
                                // show a rationale.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }

            @Override
            public void onCancel() {

            }
        });
        dialogNotification.show();

    }

    /**
     * Maps the tapped row's id to its package and dialog content; the package is kept in pkgAds
     * for the dialog action. Other ids do nothing.
     */
    private void onClickAds(View v){
        switch (v.getId()){
            case R.string.control_center:
                pkgAds = "com.notificationcenter.icenter";
                showDialogAds(R.string.content_control, R.drawable.im_control_ads);
                break;
            case R.string.assistive_touch:
                pkgAds = "com.easytouch.controlios.asistivetouch";
                showDialogAds(R.string.content_assis, R.drawable.im_assistive_ads);
                break;
            case R.string.launcher_ios15:
                pkgAds = "com.ilauncher.launcherios.widget";
                showDialogAds(R.string.content_launcher, R.drawable.cover_launcher);
                break;
        }
    }

    private void showDialogAds(int idTitle, int resImg){
        // The dialog's action passes the package remembered in pkgAds to RmUtils.ratePkg;
        // cancelling does nothing.
        DialogRequestLockAndControl dialogRequestLockAndControl = new DialogRequestLockAndControl(
                getContext(),
                idTitle, resImg,
                new DialogResult() {
                    @Override
                    public void onAction() {
                        RmUtils.ratePkg(getContext(), pkgAds);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialogRequestLockAndControl.show();
    }
}
