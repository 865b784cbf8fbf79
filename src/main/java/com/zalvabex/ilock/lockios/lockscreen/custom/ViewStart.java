/*
 * Filled rounded bar whose drawn height changeHeight animates over one second: it grows from 0 to
 * the full view height, then shrinks back to a floor of screen width / 70. The corner radius is
 * screen width / 50.
 */
package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zalvabex.ilock.lockios.utils.OtherUtils;

public class ViewStart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator;
    private float height;

    public ViewStart(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.parseColor("#90afd8f7"));
        height = OtherUtils.getWidthScreen(getContext()) / 70f;
        animator = ValueAnimator.ofFloat(0, 200);
        animator.setDuration(1000);
        animator.addUpdateListener(animation -> {
            // The value runs 0 to 200. The first half scales height from 0 to the full height
            // (value 50 gives half), and the second half shrinks it back.
            float value = (float) animator.getAnimatedValue();
            if (value < 100) {
                height = getHeight() * value / 100;
                invalidate();
            } else {
                // Shrinking applies only while above the floor (about 15.4 px at width 1080), and
                // any value below it is raised to the floor, so the bar never ends thinner than
                // that.
                if (height > OtherUtils.getWidthScreen(getContext()) / 70f) {
                    height = getHeight() - getHeight() * (value - 100) / 100;
                }
                if (height < OtherUtils.getWidthScreen(getContext()) / 70f) {
                    height = OtherUtils.getWidthScreen(getContext()) / 70f;
                }
                invalidate();
            }
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = OtherUtils.getWidthScreen(getContext()) / 50f;
        canvas.drawRoundRect(0, 0, getWidth(), height, radius, radius, paint);
    }

    public void changeHeight() {
        // Cancelling first means a new call restarts the pulse from zero height.
        if (animator.isRunning()) animator.cancel();
        animator.start();
    }
}
