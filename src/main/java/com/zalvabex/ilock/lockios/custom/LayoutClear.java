/*
 * Builds a notification-panel row with an icon and a text label that works in one of two modes.
 * Exactly one of setupClear or setupShow is expected once after construction, since each adds the
 * label as a child. In clear mode, tapping the icon swaps it for the label and reports onShow, and
 * tapping the label reports onAction. In show mode the icon stays and the label sits after it.
 * Tapping while the label is visible reports onAction, and otherwise it shows the label. The
 * listener must be set before any show or click, because it is called without a null check.
 */
package com.zalvabex.ilock.lockios.custom;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

public class LayoutClear extends RelativeLayout implements View.OnClickListener {

    /**
     * True after setupClear and false after setupShow. It decides whether show and hide also
     * toggle the icon.
     */
    private boolean clear;

    private final ImageView im;
    private final TextM tv;

    public interface LayoutClearResult {
        void onShow(View view);

        void onAction(View view);
    }

    public void setLayoutClearResult(
            LayoutClearResult layoutClearResult) {
        this.layoutClearResult = layoutClearResult;
    }

    private LayoutClearResult layoutClearResult;

    public LayoutClear(Context context) {
        super(context);
        // The returned LayoutTransition animates the icon and label as they switch between GONE
        // and VISIBLE.
        setLayoutTransition(OtherUtils.animLayoutSearch());
        setBackgroundResource(R.drawable.sel_layout_show_notification);
        final float screenWidth = OtherUtils.getWidthScreen(context);
        im = new ImageView(context);
        // A fixed id is needed so that setupShow can place the label with END_OF this icon.
        im.setId(660);
        im.setOnClickListener(this);
        // Icon width is 9.1% of screen width, about 98 px on a 1080 px screen. Its height fills
        // the row.
        addView(im, new RelativeLayout.LayoutParams((int) (screenWidth * 9.1f / 100), LayoutParams.MATCH_PARENT));
        tv = new TextM(context);
        tv.setOnClickListener(this);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // Text size is 3.5% of screen width, 37.8 px on a 1080 px screen.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 3.5f / 100);
    }


    public void setupClear() {
        this.clear = true;
        this.im.setImageResource(R.drawable.ic_clear_all_notification);
        tv.setText(R.string.clear);
        tv.setVisibility(View.GONE);
        int delta = (int) (OtherUtils.getWidthScreen(getContext()) * 2.7f / 100);
        tv.setPadding(delta, 0, delta, 0);
        // No position rule is given, so the label takes the icon's place, which works because show
        // hides the icon in this mode.
        addView(tv, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    public void setupShow() {
        this.clear = false;
        this.im.setImageResource(R.drawable.ic_show_all_notification);
        tv.setText(R.string.show_less_notification);
        int delta = (int) (OtherUtils.getWidthScreen(getContext()) * 2.7f / 100);
        tv.setPadding(0, 0, delta, 0);
        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.END_OF, this.im.getId());
        addView(tv, params);
    }

    public void show() {
        if (clear) {
            this.im.setVisibility(View.GONE);
        }
        this.tv.setVisibility(View.VISIBLE);
        layoutClearResult.onShow(this);
    }

    public void hide() {
        if (clear) this.im.setVisibility(View.VISIBLE);
        this.tv.setVisibility(View.GONE);
    }


    public void onClick(View view) {
        if (clear) {
            if (view == this.im) {
                show();
            } else {
                layoutClearResult.onAction(this);
            }
        } else {
            if (tv.getVisibility() == View.VISIBLE) {
                layoutClearResult.onAction(this);
            } else {
                show();
            }
        }
    }
}
