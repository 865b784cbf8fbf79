package com.zalvabex.ilock.lockios.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.rm.utils.RmUtils;
import com.zalvabex.ilock.lockios.utils.MyShare;

/**
 * Five stars. Any rating is recorded so the dialog is not offered again; four or five stars also
 * open this app's store page. Cancel closes without recording anything.
 */
public class RateDialog extends BaseDialog {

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
        if (onClose != null) {
            setOnDismissListener(dialog -> onClose.run());
        }
        llMain.setGravity(Gravity.CENTER_HORIZONTAL);
        addTitle(R.string.dialog_rate_title);
        addContent(R.string.dialog_rate_content).setPadding(w / 20, w / 50, w / 20, w / 30);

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
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, w / 25);
        llMain.addView(llStar, params);

        addDivider();
        addButton(R.string.cancel, false, v -> cancel());
        setCard();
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
