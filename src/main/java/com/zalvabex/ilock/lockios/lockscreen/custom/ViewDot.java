/*
 * Row of passcode progress dots. setSize builds the dots and has to run before setNumber, which
 * reads the dots array. setNumber marks the first number of dots as filled. setDark picks the dark
 * or light drawable set and only takes effect on the next setSize or setNumber call.
 */
package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

public class ViewDot extends LinearLayout {

    private View[] dots;
    private boolean dark;

    public ViewDot(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }


    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public void setSize(int size) {
        // Removing the old dots lets repeated calls replace the row instead of adding to it.
        removeAllViews();
        float screenWidth = OtherUtils.getWidthScreen(getContext());
        // Dot size and side margins come from the screen width. On 1080 px each dot is 34 px with
        // 32 px on each side.
        int dotSize = (int) (screenWidth * 3.2f / 100);
        int margin = (int) (screenWidth * 3f / 100);
        dots = new View[size];
        for (int i = 0; i < size; i++) {
            View dot = new View(getContext());
            if (dark) {
                dot.setBackgroundResource(R.drawable.bg_pass_dark_not);
            } else {
                dot.setBackgroundResource(R.drawable.bg_pass_not);
            }
            LayoutParams layoutParams = new LayoutParams(dotSize, dotSize);
            layoutParams.setMargins(margin, 0, margin, 0);
            addView(dot, layoutParams);
            dots[i] = dot;
        }
    }

    /**
     * A number of zero or less fills no dots, and a number at or above the dot count fills them
     * all.
     */
    public void setNumber(int number) {
        for (int i = 0; i < dots.length; i++) {
            if (dark) {
                if (i < number) {
                    dots[i].setBackgroundResource(R.drawable.bg_pass_dark_ok);
                } else {
                    dots[i].setBackgroundResource(R.drawable.bg_pass_dark_not);
                }
            } else {
                if (i < number) {
                    dots[i].setBackgroundResource(R.drawable.bg_pass_ok);
                } else {
                    dots[i].setBackgroundResource(R.drawable.bg_pass_not);
                }
            }
        }
    }
}
