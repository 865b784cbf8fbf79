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

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.TextB;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * Shown once a purchase has gone through: thanks the user and says the ads are gone.
 */
public class DialogGoPremium extends Dialog {

    public DialogGoPremium(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int w = context.getResources().getDisplayMetrics().widthPixels;

        LinearLayout llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setGravity(Gravity.CENTER_HORIZONTAL);
        llMain.setBackground(OtherUtils.bgIcon(Color.WHITE, w / 25f));

        ImageView im = new ImageView(context);
        im.setImageResource(R.drawable.ic_premium);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w / 6, w / 6);
        params.setMargins(0, w / 20, 0, w / 30);
        llMain.addView(im, params);

        TextB tvTitle = new TextB(context);
        tvTitle.setText(R.string.go_premium);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 4.6f / 100);
        llMain.addView(tvTitle, -2, -2);

        TextM tvContent = new TextM(context);
        tvContent.setText(R.string.dialog_premium_done);
        tvContent.setTextColor(Color.parseColor("#555555"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 3.8f / 100);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(w / 20, w / 50, w / 20, w / 20);
        llMain.addView(tvContent, -1, -2);

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#dddddd"));
        llMain.addView(divider, -1, 1);

        TextB tvOk = new TextB(context);
        tvOk.setText(R.string.dialog_ok);
        tvOk.setTextColor(Color.parseColor("#3478f6"));
        tvOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 4.2f / 100);
        tvOk.setGravity(Gravity.CENTER);
        tvOk.setOnClickListener(v -> dismiss());
        llMain.addView(tvOk, -1, w * 13 / 100);

        // The panel is 80% of the screen width, 864 px on a 1080 px screen.
        setContentView(llMain, new ViewGroup.LayoutParams(w * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
