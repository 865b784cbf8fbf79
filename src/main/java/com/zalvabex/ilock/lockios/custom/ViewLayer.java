/*
 * Fills itself with a paint colour set through setColor, drawn as a rounded rectangle whose top
 * edge sits above the view. That offset clips the top corners, so only the bottom corners show as
 * rounded.
 */
package com.zalvabex.ilock.lockios.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ViewLayer extends View {

    private final Paint paint;
    private float radius;
    private RectF rectF;

    public ViewLayer(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setColor(int color) {
        this.paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.rectF == null) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // The geometry is computed once, on the first draw, from the size at that moment. On a
            // 1080 px screen the top is -324 px and the radius is 45.36 px.
            this.rectF = new RectF(0, -(screenWidth * 3f / 10), getWidth(), getHeight());
            this.radius = screenWidth * 4.2f / 100f;
        }
        canvas.drawRoundRect(this.rectF, this.radius, this.radius, this.paint);
    }
}
