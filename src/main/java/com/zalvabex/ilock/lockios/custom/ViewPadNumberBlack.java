package com.zalvabex.ilock.lockios.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

import com.zalvabex.ilock.lockios.lockscreen.custom.ViewPadNumber;

/**
 * The passcode pad on the light settings page: ViewPadNumber with dark text, dark dots, dark
 * digits and padlock, and grey key circles.
 */
public class ViewPadNumberBlack extends ViewPadNumber {

    public ViewPadNumberBlack(Context context) {
        super(context);
        // setDark must come before the first setPassSize, which builds the dots.
        viewDot.setDark(true);
        tvStatus.setTextColor(Color.BLACK);
        tvCancel.setTextColor(Color.BLACK);
        ColorStateList keyBg = ColorStateList.valueOf(Color.parseColor("#c7c7cc"));
        // The keys carry ids 100 to 109 and the padlock id 23, as ViewPadNumber sets them.
        for (int i = 100; i < 110; i++) {
            ImageView key = findViewById(i);
            key.setColorFilter(Color.BLACK);
            key.setBackgroundTintList(keyBg);
        }
        ImageView imLock = findViewById(23);
        imLock.setColorFilter(Color.BLACK);
    }
}
