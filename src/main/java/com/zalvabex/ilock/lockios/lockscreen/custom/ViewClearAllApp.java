/*
 * Header for one app's expanded notification group, with the name on the left and two controls on
 * the right: clear, and show-less placed on its start side. The two LayoutClear controls are kept
 * exclusive, because when either one reports onShow the other is hidden. Their actions go to
 * ClearAppResult, which has to be set before either control is used, because neither callback
 * checks it for null.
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

public class ViewClearAllApp extends RelativeLayout {
    private final LayoutClear lClear;
    private final LayoutClear lShow;
    private final TextM tvName;
    private ClearAppResult clearAppResult;

    public void setClearAppResult(ClearAppResult clearAppResult) {
        this.clearAppResult = clearAppResult;
    }

    public ViewClearAllApp(Context context) {
        super(context);
        int width = getResources().getDisplayMetrics().widthPixels;

        tvName = new TextM(context);
        tvName.setText(R.string.notification_center);
        tvName.setTextColor(Color.WHITE);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 5 / 100f);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(width / 20, 0, width / 50, 0);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(tvName, titleParams);

        // Both controls share these sizes. On a 1080 px screen they give a height of 98 px and a
        // margin of 29 px.
        int height = (int) (width * 9.1f / 100);
        int margin = (int) (width * 2.7f / 100);

        lClear = new LayoutClear(context);
        // A fixed id is needed so that showParams can place lShow with START_OF, since
        // RelativeLayout rules refer to views by id.
        lClear.setId(1212);
        lClear.setupClear();
        lClear.setLayoutClearResult(new LayoutClear.LayoutClearResult() {
            @Override
            public void onShow(View v) {
                lShow.hide();
            }

            @Override
            public void onAction(View v) {
                clearAppResult.onClear();
            }
        });
        LayoutParams clearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        clearParams.addRule(CENTER_VERTICAL);
        clearParams.addRule(ALIGN_PARENT_END);
        clearParams.setMargins(margin, 0, margin, 0);
        addView(lClear, clearParams);

        lShow = new LayoutClear(context);
        lShow.setupShow();
        lShow.setLayoutClearResult(new LayoutClear.LayoutClearResult() {
            @Override
            public void onShow(View v) {
                lClear.hide();
            }

            @Override
            public void onAction(View v) {
                clearAppResult.onShowLess();
            }
        });
        LayoutParams showParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        showParams.addRule(RelativeLayout.CENTER_VERTICAL);
        showParams.addRule(RelativeLayout.START_OF, lClear.getId());
        showParams.setMargins(margin, 0, 0, 0);
        addView(lShow, showParams);
    }

    /**
     * Setting a name also brings the show-less control back to its shown state.
     */
    public void setName(String name) {
        tvName.setText(name);
        resetLayout();
    }

    public void resetLayout() {
        lShow.show();
    }


    public interface ClearAppResult {
        void onClear();

        void onShowLess();
    }
}
