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
import com.zalvabex.ilock.lockios.rm.utils.RmUtils;
import com.zalvabex.ilock.lockios.utils.MyShare;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * Five stars. Any rating is recorded so the dialog is not offered again; four or five stars also
 * open this app's store page. Cancel closes without recording anything.
 */
public class RateDialog extends Dialog {

    private static final int STAR_ON = Color.parseColor("#ffcc00");
    private static final int STAR_OFF = Color.parseColor("#d1d1d6");

    private final ImageView[] stars = new ImageView[5];

    public RateDialog(Context context) {
        this(context, null);
    }

    /**
     * onClose runs whenever the dialog closes, by a rating, cancel or back.
     */
    public RateDialog(Context context, Runnable onClose) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (onClose != null) {
            setOnDismissListener(dialog -> onClose.run());
        }
        int w = context.getResources().getDisplayMetrics().widthPixels;

        LinearLayout llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setGravity(Gravity.CENTER_HORIZONTAL);
        llMain.setBackground(OtherUtils.bgIcon(Color.WHITE, w / 25f));

        TextB tvTitle = new TextB(context);
        tvTitle.setText(R.string.dialog_rate_title);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 4.6f / 100);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(w / 20, w / 20, w / 20, 0);
        llMain.addView(tvTitle, -1, -2);

        TextM tvContent = new TextM(context);
        tvContent.setText(R.string.dialog_rate_content);
        tvContent.setTextColor(Color.parseColor("#555555"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 3.8f / 100);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(w / 20, w / 50, w / 20, w / 30);
        llMain.addView(tvContent, -1, -2);

        // Each star is w/10 square with w/50 padding, so the five fit the 80% panel with room.
        LinearLayout llStar = new LinearLayout(context);
        for (int i = 0; i < stars.length; i++) {
            final int count = i + 1;
            ImageView im = new ImageView(context);
            im.setImageResource(R.drawable.ic_star);
            im.setColorFilter(STAR_OFF);
            im.setPadding(w / 50, w / 50, w / 50, w / 50);
            im.setOnClickListener(v -> rate(count));
            llStar.addView(im, w / 10, w / 10);
            stars[i] = im;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(0, 0, 0, w / 25);
        llMain.addView(llStar, params);

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#dddddd"));
        llMain.addView(divider, -1, 1);

        TextM tvCancel = new TextM(context);
        tvCancel.setText(R.string.cancel);
        tvCancel.setTextColor(Color.parseColor("#3478f6"));
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 4.2f / 100);
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setOnClickListener(v -> cancel());
        llMain.addView(tvCancel, -1, w * 13 / 100);

        setContentView(llMain, new ViewGroup.LayoutParams(w * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fills the stars up to the one tapped and locks them, then acts after 300 ms so the choice
     * stays visible for a moment.
     */
    private void rate(int count) {
        for (int i = 0; i < stars.length; i++) {
            stars[i].setColorFilter(i < count ? STAR_ON : STAR_OFF);
            stars[i].setEnabled(false);
        }
        MyShare.putRate(getContext(), true);
        stars[0].postDelayed(() -> {
            if (count >= 4) {
                RmUtils.ratePkg(getContext(), getContext().getPackageName());
            }
            dismiss();
        }, 300);
    }
}
