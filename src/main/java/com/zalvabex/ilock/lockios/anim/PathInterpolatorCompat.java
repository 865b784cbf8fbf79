package com.zalvabex.ilock.lockios.anim;

import android.view.animation.Interpolator;

/**
 * Cubic-bezier interpolator from (0, 0) to (1, 1) with the control points (x1, y1) and (x2, y2),
 * the same curve as a CSS cubic-bezier(x1, y1, x2, y2). The math is done here, so it behaves the
 * same on every API level.
 */
public class PathInterpolatorCompat implements Interpolator {

    private final float x1, y1, x2, y2;

    public static Interpolator create(double x1, double y1, double x2, double y2) {
        return new PathInterpolatorCompat((float) x1, (float) y1, (float) x2, (float) y2);
    }

    private PathInterpolatorCompat(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        // x(t) only grows while x1 and x2 stay in [0, 1], so bisection finds the t whose x is the
        // input; 20 halvings leave an error below 1e-6.
        float low = 0f;
        float high = 1f;
        for (int i = 0; i < 20; i++) {
            float t = (low + high) / 2f;
            if (bezier(t, x1, x2) < input) {
                low = t;
            } else {
                high = t;
            }
        }
        return bezier((low + high) / 2f, y1, y2);
    }

    /**
     * One coordinate of the curve at t, with the end points fixed at 0 and 1.
     */
    private static float bezier(float t, float p1, float p2) {
        float u = 1f - t;
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t;
    }
}
