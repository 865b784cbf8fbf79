package com.zalvabex.ilock.lockios.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.zalvabex.ilock.lockios.R;

public class ActionUtils {

    /**
     * The store's page of the publisher's apps (placeholder address).
     */
    private static final String LINK_OTHER_APPS = "https://play.example/store/apps/dev?id=publisher";

    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(context, intent);
    }

    /**
     * Opens the phone's camera; works from a service context.
     */
    public static void openCameraDefault(Context context) {
        start(context, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    /**
     * A short vibration, e.g. for a wrong passcode.
     */
    public static void vibration(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(60);
        }
    }

    public static void openOtherApps(Context context) {
        openLink(context, LINK_OTHER_APPS);
    }

    /**
     * Shares the picture at uri through the system's chooser.
     */
    public static void shareMore(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    /**
     * Starts the intent, as a new task when the context is not an Activity. Nothing happens when
     * no app can handle it.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
