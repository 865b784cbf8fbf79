package com.zalvabex.ilock.lockios;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvabex.ilock.lockios.service.MyServiceNotification;
import com.zalvabex.ilock.lockios.service.ServiceControl;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Small helpers shared by the tests and the start: the access grant, the clock and the view tree. */
public final class Ui {

    /** Every access the settings page asks for: notification listener, accessibility, overlay, camera and storage. */
    public static void grantAll(Application app) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MyServiceNotification.class).flattenToString());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, ServiceControl.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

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
