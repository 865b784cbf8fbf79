package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.zalvabex.ilock.lockios.custom.MyScrollView;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * Thin rounded bar of the media card, used for the track position and, after setModeVolume, for
 * the volume with a round thumb. Dragging sets the progress from the finger's x.
 */
public class ViewSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long max;
    private long progress;
    private boolean volume;
    private boolean touching;
    private float lineHeight;
    private float thumb;
    private MyScrollView myScrollView;
    private OnSeekBarChange onSeekBarChange;

    public ViewSeekbar(Context context) {
        super(context);
        int width = OtherUtils.getWidthScreen(context);
        // 1.1% of the width, 11 px at 1080.
        lineHeight = 1.1f * width / 100;
    }

    /**
     * Volume style: a thinner line and a white thumb 5.6% of the width across.
     */
    public void setModeVolume() {
        volume = true;
        int width = OtherUtils.getWidthScreen(getContext());
        lineHeight = 0.8f * width / 100;
        thumb = 2.8f * width / 100;
        invalidate();
    }

    public void setMyScrollView(MyScrollView myScrollView) {
        this.myScrollView = myScrollView;
    }

    public void setOnSeekBarChange(OnSeekBarChange onSeekBarChange) {
        this.onSeekBarChange = onSeekBarChange;
    }

    public void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public long getMax() {
        return max;
    }

    /**
     * Ignored while the finger is on the bar, so playback updates do not pull the bar away from
     * it.
     */
    public void setProgress(long progress) {
        if (touching) return;
        this.progress = progress;
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = getStart();
        float end = getWidth() - start;
        float cy = getHeight() / 2f;
        float r = lineHeight / 2;
        float ratio = max > 0 ? Math.min(1f, (float) progress / max) : 0;
        float x = start + (end - start) * ratio;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#25000000"));
        canvas.drawRoundRect(start, cy - r, end, cy + r, r, r, paint);
        paint.setColor(Color.parseColor(volume ? "#90000000" : "#70000000"));
        canvas.drawRoundRect(start, cy - r, x, cy + r, r, r, paint);
        if (volume) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, cy, thumb, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.parseColor("#30000000"));
            canvas.drawCircle(x, cy, thumb, paint);
        }
    }

    /**
     * The line is inset by the thumb radius so the thumb stays inside the view at both ends.
     */
    private float getStart() {
        return volume ? thumb + 1 : 0;
    }

    /**
     * While the finger is down the scroll view may not take the gesture, so a sideways drag that
     * drifts vertically still moves the bar.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                myScrollView.setTouchDis(false);
                touching = true;
                updateFromX(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                updateFromX(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                myScrollView.setTouchDis(true);
                touching = false;
                onSeekBarChange.onUp(this);
                break;
        }
        return true;
    }

    private void updateFromX(float x) {
        float start = getStart();
        float ratio = (x - start) / (getWidth() - 2 * start);
        ratio = ratio < 0 ? 0 : ratio > 1 ? 1 : ratio;
        long p = Math.round(ratio * max);
        if (p != progress) {
            progress = p;
            invalidate();
            onSeekBarChange.onChangeProgress(this, progress);
        }
    }

    public interface OnSeekBarChange {
        void onChangeProgress(View view, long progress);

        void onUp(ViewSeekbar sb);
    }
}
