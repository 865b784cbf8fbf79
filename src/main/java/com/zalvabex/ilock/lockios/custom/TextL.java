package com.zalvabex.ilock.lockios.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * TextView in the light weight of the system font.
 */
public class TextL extends TextView {

    public TextL(Context context) {
        super(context);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
