package com.zalvabex.ilock.lockios;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Small view-tree helpers shared by the tests and the start. */
public final class Ui {

    /** Runs the main looper's clock forward by ms. */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The texts of every shown TextView under root, in drawing order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : all(root))
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
                out.add(((TextView) v).getText().toString());
        return out;
    }

    /** The first shown TextView under root whose text is text, or null. */
    public static TextView withText(View root, String text) {
        for (View v : all(root))
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()))
                return (TextView) v;
        return null;
    }

    /** Every view under root, root first. */
    public static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; i < out.size(); i++)
            if (out.get(i) instanceof ViewGroup)
                for (int j = 0; j < ((ViewGroup) out.get(i)).getChildCount(); j++)
                    out.add(((ViewGroup) out.get(i)).getChildAt(j));
        return out;
    }
}
