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
import android.widget.LinearLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.TextB;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * Explains the location request before the system prompt. Allow calls onAction; cancel, back or a
 * tap outside call onCancel.
 */
public class DialogNotification extends Dialog {

    public DialogNotification(Context context, DialogResult dialogResult) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnCancelListener(dialog -> dialogResult.onCancel());
        int w = context.getResources().getDisplayMetrics().widthPixels;

        LinearLayout llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setBackground(OtherUtils.bgIcon(Color.WHITE, w / 25f));

        TextB tvTitle = new TextB(context);
        tvTitle.setText(R.string.location);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 4.6f / 100);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(w / 20, w / 20, w / 20, 0);
        llMain.addView(tvTitle, -1, -2);

        TextM tvContent = new TextM(context);
        tvContent.setText(R.string.dialog_location);
        tvContent.setTextColor(Color.parseColor("#555555"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 3.8f / 100);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(w / 20, w / 50, w / 20, w / 20);
        llMain.addView(tvContent, -1, -2);

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#dddddd"));
        llMain.addView(divider, -1, 1);

        // Cancel and allow side by side, split by a 1 px line.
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

        TextB tvAllow = new TextB(context);
        tvAllow.setText(R.string.dialog_allow);
        tvAllow.setTextColor(Color.parseColor("#3478f6"));
        tvAllow.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 4.2f / 100);
        tvAllow.setGravity(Gravity.CENTER);
        tvAllow.setOnClickListener(v -> {
            dialogResult.onAction();
            dismiss();
        });
        llButton.addView(tvAllow, new LinearLayout.LayoutParams(0, -1, 1));

        setContentView(llMain, new ViewGroup.LayoutParams(w * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
