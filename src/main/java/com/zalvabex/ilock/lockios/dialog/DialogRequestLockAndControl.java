package com.zalvabex.ilock.lockios.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalvabex.ilock.lockios.R;

/**
 * Presents another app of the publisher: its picture and a short text. Install calls onAction
 * and closes; cancel, back or a tap outside call onCancel.
 */
public class DialogRequestLockAndControl extends BaseDialog {

    public DialogRequestLockAndControl(Context context, int textRes, int imageRes, DialogResult dialogResult) {
        super(context);
        int pw = w * 8 / 10;

        // The picture keeps the settings cover's ratio, 48.76% of its width, inside a w/25 margin.
        int margin = w / 25;
        ImageView im = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48.76f * (pw - 2 * margin) / 100f));
        params.setMargins(margin, margin, margin, 0);
        llMain.addView(im, params);
        Glide.with(im).load(imageRes)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(w * 42 / 1800)))
                .into(im);

        TextView tvContent = addContent(textRes);
        tvContent.setTextColor(Color.parseColor("#333333"));
        tvContent.setPadding(w / 20, w / 25, w / 20, w / 20);

        addCancelAndAction(R.string.dialog_install, dialogResult);
        setCard();
    }
}
