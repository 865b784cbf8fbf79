/*
 * Turns touches on a view into vertical swipe results for the lock screen. onTouch keeps the last
 * per-move step in disY and feeds every event to a GestureDetector. The detector's onScroll stores
 * the total drag in value and reports it live, and onFling decides at once from the direction and
 * the last step. If the finger lifts without a fling, a runnable posted 100 ms after ACTION_UP
 * judges the drag by distance instead.
 */
package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeLockScreen implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private final TouchResult touchResult;
    private final int screenWidth;
    private boolean flagScroll;
    private float disY;
    private float oldY;
    private float value;
    private final Handler handler;
    /**
     * Fallback after lifting that acts only if a scroll happened and no fling has cleared
     * flagScroll. The limit is a quarter of the screen width, using integer division. With a width
     * of 1080 the limit is 270, so a drag of +300 swipes bottom, -300 swipes up, and anything in
     * between cancels.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (flagScroll) {
                if (value > screenWidth / 4)
                    touchResult.onSwipeBottom();
                else if (value < -screenWidth / 4)
                    touchResult.onSwipeUp();
                else {
                    touchResult.onCancel();
                }
            }
        }
    };

    public OnSwipeLockScreen(Context context, TouchResult touchResult) {
        gestureDetector = new GestureDetector(context, new GestureListener());
        this.touchResult = touchResult;
        handler = new Handler();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new press cancels any pending fallback from the previous gesture and resets the
            // drag state.
            handler.removeCallbacks(runnable);
            oldY = event.getRawY();
            flagScroll = false;
            value = 0;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            handler.postDelayed(runnable, 100);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // disY holds only the distance since the previous move event, so it shows the
            // direction of the final motion.
            disY = event.getRawY() - oldY;
            oldY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchResult.onCancelTouch();
        }
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    public interface TouchResult {
        void onCancelTouch();

        void onMoveVertical(float value);

        void onSwipeBottom();

        void onSwipeUp();

        void onCancel();
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!flagScroll) {
                flagScroll = true;
            }
            value = e2.getRawY() - e1.getRawY();
            touchResult.onMoveVertical(value);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Clearing flagScroll stops the delayed runnable from reporting a second result for
            // the same gesture.
            flagScroll = false;
            boolean result = false;
            float diffY = e2.getRawY() - e1.getRawY();
            // A fling counts only above 100 px of vertical travel. It is accepted only when the
            // last move step points the same way or is zero, so a fling that reversed at the end
            // cancels.
            if (Math.abs(diffY) > SWIPE_THRESHOLD) {
                if (diffY > 0) {
                    if (disY >= 0) {
                        touchResult.onSwipeBottom();
                    } else {
                        touchResult.onCancel();
                    }
                } else {
                    if (disY <= 0)
                        touchResult.onSwipeUp();
                    else {
                        touchResult.onCancel();
                    }
                }
                result = true;
            } else {
                touchResult.onCancel();
            }

            return result;
        }
    }
}
