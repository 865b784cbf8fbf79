package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.LayoutClear;
import com.zalvabex.ilock.lockios.custom.TextM;

/**
 * Header for one app's group: the app name, a clear button at the end, and a show-less button
 * placed before it.
 */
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
        LayoutParams params1 = new LayoutParams(-2, -2);
        params1.setMargins(width / 20, 0, width / 50, 0);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(tvName, params1);

        int height = (int) (width * 9.1f / 100);
        int margin = (int) (width * 2.7f / 100);

        lClear = new LayoutClear(context);
        // lShow is positioned START_OF this id, so the id must be set before lShow's rule is
        // added.
        lClear.setId(1212);
        lClear.setupClear();
        lClear.setLayoutClearResult(new LayoutClear.LayoutClearResult() {
            @Override
            public void onShow(View v) {
                // When one button reports onShow, the other one is hidden.
                lShow.hide();
            }

            @Override
            public void onAction(View v) {
                // setClearAppResult must be called before either button acts, because the field is
                // used without a null check.
                clearAppResult.onClear();
            }
        });
        LayoutParams layoutParams = new LayoutParams(-2, height);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_END);
        layoutParams.setMargins(margin, 0, margin, 0);
        addView(lClear, layoutParams);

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
        LayoutParams layoutParams1 = new LayoutParams(-2, height);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.addRule(RelativeLayout.START_OF, lClear.getId());
        layoutParams1.setMargins(margin, 0, 0, 0);
        addView(lShow, layoutParams1);
    }

    public void setName(String name) {
        // Setting a name also puts lShow back into its shown state.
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
