package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.lockscreen.item.ItemStatusBattery;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * Status bar of the lock screen: mobile signal, Wi-Fi and a battery drawn from its level, at the
 * end of the row.
 */
public class ViewStatusBarLock extends LinearLayout {

    private final ImageView imSignal;
    private final ImageView imWifi;
    private final ViewBattery vBattery;

    public ViewStatusBarLock(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        int width = OtherUtils.getWidthScreen(context);
        setPadding(0, 0, width / 18, 0);

        // Icons are 4.5% of the width (48 px at 1080) with 1.5% between them.
        int icon = (int) (4.5f * width / 100);
        int space = (int) (1.5f * width / 100);

        imSignal = new ImageView(context);
        imSignal.setImageResource(R.drawable.ic_signal);
        LayoutParams params = new LayoutParams(icon, icon);
        params.setMargins(0, 0, space, 0);
        addView(imSignal, params);

        imWifi = new ImageView(context);
        imWifi.setImageResource(R.drawable.ic_wifi);
        params = new LayoutParams(icon, icon);
        params.setMargins(0, 0, space, 0);
        addView(imWifi, params);

        vBattery = new ViewBattery(context);
        addView(vBattery, (int) (6.5f * width / 100), (int) (3f * width / 100));
    }

    /**
     * Signal and Wi-Fi icons show only while that connection is on.
     */
    public void updateAll(boolean mobileData, boolean wifiOn, ItemStatusBattery battery) {
        imSignal.setVisibility(mobileData ? VISIBLE : GONE);
        imWifi.setVisibility(wifiOn ? VISIBLE : GONE);
        vBattery.setBattery(battery.level, battery.charging);
    }

    /**
     * A rounded outline with a cap on the end, filled in proportion to the level: green while
     * charging, red at 20% or less, white otherwise.
     */
    private static class ViewBattery extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int level = 100;
        private boolean charging;

        ViewBattery(Context context) {
            super(context);
        }

        void setBattery(int level, boolean charging) {
            this.level = level;
            this.charging = charging;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float h = getHeight();
            float cap = h / 6;
            float body = getWidth() - cap;
            float stroke = h / 12;
            float r = h / 4;

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.parseColor("#90ffffff"));
            canvas.drawRoundRect(stroke / 2, stroke / 2, body - stroke / 2, h - stroke / 2, r, r, paint);

            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(body, h / 3, getWidth(), h * 2 / 3, cap / 2, cap / 2, paint);

            if (charging) {
                paint.setColor(Color.parseColor("#34c759"));
            } else if (level <= 20) {
                paint.setColor(Color.parseColor("#ff3b30"));
            } else {
                paint.setColor(Color.WHITE);
            }
            // The fill sits inside the outline with a gap of one stroke.
            float in = stroke * 2;
            float right = in + (body - 2 * in) * level / 100f;
            canvas.drawRoundRect(in, in, right, h - in, r / 2, r / 2, paint);
        }
    }
}
