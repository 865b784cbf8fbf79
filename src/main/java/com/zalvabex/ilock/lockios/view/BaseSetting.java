package com.zalvabex.ilock.lockios.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.TextB;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.custom.ViewItem;
import com.zalvabex.ilock.lockios.dialog.DialogPerResult;
import com.zalvabex.ilock.lockios.service.ServiceControl;
import com.zalvabex.ilock.lockios.utils.CheckUtils;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * Base of the settings pages: a vertical column with a large title, rounded white groups
 * (makeL) and the access panel llPer, one row per access the lock screen needs.
 */
public class BaseSetting extends LinearLayout {

    protected boolean permissionDone;
    protected LinearLayout llPer;
    private final TextB tvTitle;
    private DialogPerResult dialogPerResult;
    private ViewItem vService, vDraw, vAccessibility, vCamera;
    private boolean service, draw, accessibility, camera;

    public BaseSetting(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.color_bg_main));
        int w = OtherUtils.getWidthScreen(context);
        setPadding(0, 0, 0, w / 20);

        tvTitle = new TextB(context);
        tvTitle.setTextColor(Color.BLACK);
        // 8% of the width, 86 px at 1080.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8f * w / 100);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(w / 25, w / 15, w / 25, 0);
        addView(tvTitle, params);
    }

    public void setTitle(int title) {
        tvTitle.setText(title);
    }

    public void goneTitle() {
        tvTitle.setVisibility(GONE);
    }

    public void setDialogPerResult(DialogPerResult dialogPerResult) {
        this.dialogPerResult = dialogPerResult;
    }

    /**
     * Adds a rounded white group with the page's side margins. marginTop is a percentage of the
     * screen width: 4 gives 43 px at 1080, 0 puts the group right under the view above.
     */
    public LinearLayout makeL(int marginTop) {
        int w = OtherUtils.getWidthScreen(getContext());
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(getResources().getDimension(R.dimen.border_layout_setting));
        linearLayout.setBackground(bg);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(w / 25, w * marginTop / 100, w / 25, 0);
        addView(linearLayout, params);
        return linearLayout;
    }

    /**
     * Builds llPer: a short explanation and one row per access, each asking the host through
     * dialogPerResult. Rows already granted are hidden; checkPer updates them later.
     */
    public void addLayoutPer() {
        int w = OtherUtils.getWidthScreen(getContext());
        int h = w / 7;
        llPer = makeL(0);

        TextM tvPer = new TextM(getContext());
        tvPer.setText(R.string.per_title);
        tvPer.setTextColor(Color.parseColor("#8e8e93"));
        tvPer.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.4f * w / 100);
        int p = (int) (3.5f * w / 100);
        tvPer.setPadding(p, p, p, p / 2);
        llPer.addView(tvPer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        vService = new ViewItem(getContext());
        vService.setItem(R.drawable.ic_per_notification, R.string.per_notification);
        vService.addNext();
        vService.setOnClickListener(v -> dialogPerResult.onRequestService());
        llPer.addView(vService, LayoutParams.MATCH_PARENT, h);

        vDraw = new ViewItem(getContext());
        vDraw.setItem(R.drawable.ic_per_overlay, R.string.per_overlay);
        vDraw.addNext();
        vDraw.setOnClickListener(v -> dialogPerResult.onRequestDrawOther());
        llPer.addView(vDraw, LayoutParams.MATCH_PARENT, h);

        vAccessibility = new ViewItem(getContext());
        vAccessibility.setItem(R.drawable.ic_per_accessibility, R.string.per_accessibility);
        vAccessibility.addNext();
        vAccessibility.setOnClickListener(v -> dialogPerResult.onRequestAccessibility());
        llPer.addView(vAccessibility, LayoutParams.MATCH_PARENT, h);

        vCamera = new ViewItem(getContext());
        vCamera.setItem(R.drawable.ic_per_camera, R.string.per_camera);
        vCamera.addNext();
        vCamera.goneDivider();
        vCamera.setOnClickListener(v -> dialogPerResult.onRequestCamera());
        llPer.addView(vCamera, LayoutParams.MATCH_PARENT, h);

        updateRows();
    }

    /**
     * Reads every access again. permissionDone is true only when all four are granted.
     */
    public void checkPer() {
        Context context = getContext();
        service = CheckUtils.isNotificationServiceRunning(context);
        draw = CheckUtils.checkCanDrawOtherApp(context);
        accessibility = CheckUtils.isAccessibilitySettingsOn(context);
        camera = CheckUtils.checkPer(context, Manifest.permission.CAMERA)
                && CheckUtils.checkPer(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionDone = service && draw && accessibility && camera;
        if (llPer != null) {
            updateRows();
        }
    }

    private void updateRows() {
        vService.setVisibility(service ? GONE : VISIBLE);
        vDraw.setVisibility(draw ? GONE : VISIBLE);
        vAccessibility.setVisibility(accessibility ? GONE : VISIBLE);
        vCamera.setVisibility(camera ? GONE : VISIBLE);
    }

    /**
     * The intent that passes code id to ServiceControl in the int extra data_id_notification.
     */
    public Intent makeIntent(int id) {
        Intent intent = new Intent(getContext(), ServiceControl.class);
        intent.putExtra("data_id_notification", id);
        return intent;
    }
}
