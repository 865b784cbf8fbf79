package com.zalvabex.ilock.lockios.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * TextView in the bold weight of the system font.
 */
public class TextB extends TextView {

    public TextB(Context context) {
        super(context);
        setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    }
}
