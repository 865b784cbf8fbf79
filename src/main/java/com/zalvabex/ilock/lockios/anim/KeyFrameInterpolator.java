/*
 * Wraps a base TimeInterpolator so that easing restarts inside each keyframe segment instead of
 * across the whole animation. The static factories build one with either Ease.inOut or a cubic
 * path curve, then store the keyframe fractions. getInterpolation finds the segment holding the
 * input, scales the input to 0..1 inside it, eases it, and maps the result back into the segment.
 * Fractions are expected in ascending order, for example 0, 0.5, 1.
 */
package com.zalvabex.ilock.lockios.anim;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

public class KeyFrameInterpolator implements Interpolator {

    private TimeInterpolator interpolator;
    private float[] fractions;

        public static KeyFrameInterpolator easeInOut(float... fractions) {
        KeyFrameInterpolator kf = new KeyFrameInterpolator(Ease.inOut());
        kf.setFractions(fractions);
        return kf;
    }

        public static KeyFrameInterpolator pathInterpolator(float controlX1, float controlY1, float controlX2, float controlY2, float... fractions) {
        KeyFrameInterpolator kf = new KeyFrameInterpolator(PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2));
        kf.setFractions(fractions);
        return kf;
    }

        public KeyFrameInterpolator(TimeInterpolator interpolator, float... fractions) {
        super();
        this.interpolator = interpolator;
        this.fractions = fractions;
    }

    public void setFractions(float... fractions) {
        this.fractions = fractions;
    }

    @Override
    public float getInterpolation(float input) {
        if(fractions.length > 1) {
            for (int i = 0; i < fractions.length - 1; i++) {
                float fractionA = fractions[i];
                float fractionB = fractions[i + 1];
                float span = fractionB - fractionA;
                if (input >= fractionA && input <= fractionB) {
                    float tempInput = (input - fractionA) / span;
                    float value = interpolator.getInterpolation(tempInput);
                    return fractionA + (span * value);
                }
            }
        }

        // Reached with fewer than two fractions or an input outside every segment, so the base
        // curve then covers the whole range.
        return interpolator.getInterpolation(input);
    }
}
