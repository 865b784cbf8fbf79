package com.zalvabex.ilock.lockios.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * A spinner on a small white square while a wallpaper downloads. It cannot be dismissed by the
 * user; the owner calls cancel when the work ends.
 */
public class DialogLoad extends Dialog {

    public DialogLoad(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        int w = context.getResources().getDisplayMetrics().widthPixels;

        LinearLayout llMain = new LinearLayout(context);
        llMain.setGravity(Gravity.CENTER);
        llMain.setBackground(OtherUtils.bgIcon(Color.WHITE, w / 25f));
        llMain.addView(new ProgressBar(context), w / 8, w / 8);
        // The square is a quarter of the screen width, 270 px on a 1080 px screen.
        setContentView(llMain, new ViewGroup.LayoutParams(w / 4, w / 4));
    }
}
