/*
 * A centred card with the premium icon, a bold title, the grey done text and one bold OK button
 * that only dismisses it. It hands nothing back to the caller.
 */
package com.zalvabex.ilock.lockios.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.TextB;

/**
 * Shown once a purchase has gone through: thanks the user and says the ads are gone.
 */
public class DialogGoPremium extends BaseDialog {

    public DialogGoPremium(Context context) {
        super(context);
        // Centring horizontally keeps the icon and the wrap-content title in the middle of the
        // card.
        llMain.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView im = new ImageView(context);
        im.setImageResource(R.drawable.ic_premium);
        // The icon is w/6 square, 180 px at 1080 px, with 54 px above and 36 px below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w / 6, w / 6);
        params.setMargins(0, w / 20, 0, w / 30);
        llMain.addView(im, params);

        llMain.addView(style(new TextB(context), R.string.go_premium, Color.BLACK, 4.6f), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addContent(R.string.dialog_premium_done);
        addDivider();
        addButton(R.string.dialog_ok, true, v -> dismiss());
        setCard();
    }
}
