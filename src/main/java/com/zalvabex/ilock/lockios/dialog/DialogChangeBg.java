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
import android.widget.TextView;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.TextB;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * Picks the lock screen background: the phone's own wallpaper (status 1) or the wallpaper screen
 * (status 3), where a gallery picture or an own photo is chosen.
 */
public class DialogChangeBg extends Dialog {

    public interface ChangeBgResult {
        void onChangeBg(int status);
    }

    public DialogChangeBg(Context context, ChangeBgResult changeBgResult) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int w = context.getResources().getDisplayMetrics().widthPixels;

        LinearLayout llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setBackground(OtherUtils.bgIcon(Color.WHITE, w / 25f));

        TextB tvTitle = new TextB(context);
        tvTitle.setText(R.string.bg);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 4.6f / 100);
        tvTitle.setGravity(Gravity.CENTER);
        llMain.addView(tvTitle, -1, w * 15 / 100);

        TextView tvPhone = addRow(llMain, new TextM(context), R.string.dialog_bg_phone);
        tvPhone.setOnClickListener(v -> {
            changeBgResult.onChangeBg(1);
            dismiss();
        });
        TextView tvWallpaper = addRow(llMain, new TextM(context), R.string.dialog_bg_wallpaper);
        tvWallpaper.setOnClickListener(v -> {
            changeBgResult.onChangeBg(3);
            dismiss();
        });
        TextView tvCancel = addRow(llMain, new TextB(context), R.string.cancel);
        tvCancel.setOnClickListener(v -> cancel());

        setContentView(llMain, new ViewGroup.LayoutParams(w * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A divider, then a full-width blue row w*13/100 high (140 px on a 1080 px screen).
     */
    private TextView addRow(LinearLayout llMain, TextView tv, int textRes) {
        int w = getContext().getResources().getDisplayMetrics().widthPixels;
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#dddddd"));
        llMain.addView(divider, -1, 1);

        tv.setText(textRes);
        tv.setTextColor(Color.parseColor("#3478f6"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 4.2f / 100);
        tv.setGravity(Gravity.CENTER);
        llMain.addView(tv, -1, w * 13 / 100);
        return tv;
    }
}
