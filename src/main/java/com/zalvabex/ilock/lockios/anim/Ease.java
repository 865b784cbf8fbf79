package com.zalvabex.ilock.lockios.anim;

import android.animation.TimeInterpolator;

public class Ease {

    /**
     * The standard ease-in-out curve, cubic-bezier(0.42, 0, 0.58, 1): slow at both ends and
     * fastest in the middle.
     */
    public static TimeInterpolator inOut() {
        return PathInterpolatorCompat.create(0.42, 0.0, 0.58, 1.0);
    }
}
