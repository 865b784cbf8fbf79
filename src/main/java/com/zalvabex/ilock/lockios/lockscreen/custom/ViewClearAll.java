/*
 * Header row with a notification-center title on the left and a clear control on the right, both
 * sized from the screen width. When the clear control reports its action, the listener set through
 * setClearAllClick, if any, is told, and the control then hides itself.
 */
package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.LayoutClear;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

public class ViewClearAll extends RelativeLayout {

    private final LayoutClear lClear;
    private ClearAllClick clearAllClick;

    public void setClearAllClick(ClearAllClick clearAllClick) {
        this.clearAllClick = clearAllClick;
    }

    public ViewClearAll(Context context) {
        super(context);
        setLayoutTransition(OtherUtils.animLayoutSearch());
        int width = OtherUtils.getWidthScreen(context);
        TextM tvTitle = new TextM(context);
        tvTitle.setText(R.string.notification_center);
        tvTitle.setTextColor(Color.WHITE);
        // The text size is 6% of the screen width, for example 64.8 px on a 1080 px screen.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 6 / 100f);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.setMargins(width / 20, 0, width / 50, 0);
        addView(tvTitle, titleParams);

        lClear = new LayoutClear(context);
        lClear.setupClear();
        lClear.setLayoutClearResult(new LayoutClear.LayoutClearResult() {
            @Override
            public void onShow(View v) {
            }

            @Override
            public void onAction(View v) {
                // The listener is optional, so nothing is reported if it was never set, but the
                // control still hides.
                if (clearAllClick != null)
                    clearAllClick.onClearAll();
                lClear.hide();
            }
        });
        // The control is 9.1% of the width tall and sits 2.7% of the width from the end. On 1080
        // px that is 98 px and 29 px.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (width * 9.1f / 100));
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_END);
        layoutParams.setMargins(0, 0, (int) (width * 2.7f / 100), 0);
        addView(lClear, layoutParams);
    }

    /**
     * Lets the owner collapse the clear control from outside.
     */
    public void hideClear() {
        lClear.hide();
    }

    public interface ClearAllClick {
        void onClearAll();
    }
}
