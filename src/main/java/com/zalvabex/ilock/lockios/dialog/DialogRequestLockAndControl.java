package com.zalvabex.ilock.lockios.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.TextB;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * Presents another app of the publisher: its picture and a short text. Install calls onAction
 * and closes; cancel, back or a tap outside call onCancel.
 */
public class DialogRequestLockAndControl extends Dialog {

    public DialogRequestLockAndControl(Context context, int textRes, int imageRes, DialogResult dialogResult) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnCancelListener(dialog -> dialogResult.onCancel());
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int pw = w * 8 / 10;

        LinearLayout llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setBackground(OtherUtils.bgIcon(Color.WHITE, w / 25f));

        // The picture keeps the settings cover's ratio, 48.76% of its width, inside a w/25 margin.
        int margin = w / 25;
        ImageView im = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, (int) (48.76f * (pw - 2 * margin) / 100f));
        params.setMargins(margin, margin, margin, 0);
        llMain.addView(im, params);
        Glide.with(im).load(imageRes)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(w * 42 / 1800)))
                .into(im);

        TextM tvContent = new TextM(context);
        tvContent.setText(textRes);
        tvContent.setTextColor(Color.parseColor("#333333"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 3.8f / 100);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(w / 20, w / 25, w / 20, w / 20);
        llMain.addView(tvContent, -1, -2);

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#dddddd"));
        llMain.addView(divider, -1, 1);

        LinearLayout llButton = new LinearLayout(context);
        llMain.addView(llButton, -1, w * 13 / 100);

        TextM tvCancel = new TextM(context);
        tvCancel.setText(R.string.cancel);
        tvCancel.setTextColor(Color.parseColor("#3478f6"));
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 4.2f / 100);
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setOnClickListener(v -> cancel());
        llButton.addView(tvCancel, new LinearLayout.LayoutParams(0, -1, 1));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#dddddd"));
        llButton.addView(line, 1, -1);

        TextB tvInstall = new TextB(context);
        tvInstall.setText(R.string.dialog_install);
        tvInstall.setTextColor(Color.parseColor("#3478f6"));
        tvInstall.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 4.2f / 100);
        tvInstall.setGravity(Gravity.CENTER);
        tvInstall.setOnClickListener(v -> {
            dialogResult.onAction();
            dismiss();
        });
        llButton.addView(tvInstall, new LinearLayout.LayoutParams(0, -1, 1));

        setContentView(llMain, new ViewGroup.LayoutParams(pw, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
