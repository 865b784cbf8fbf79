/*
 * Reads and writes the app's settings in the private preferences file "my_share", each getter
 * supplying its own default when a key was never written. Writes use apply, so the new value is
 * seen at once in memory while the disk write happens later. The class also rewrites file-host
 * links to a stored base, downloads the remote ads list on a background thread, and stores that
 * list as raw JSON only after it parses, parsing it again on each getAds.
 */
package com.zalvabex.ilock.lockios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvabex.ilock.lockios.ads.ItemMyAds;
import com.zalvabex.ilock.lockios.ads.LoadAds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * All of the app's settings, kept in one SharedPreferences file.
 */
public class MyShare {

    /**
     * The prefix that link recognises and replaces.
     */
    private static final String FILES_HOST = "https://files.example";

    private static SharedPreferences share(Context context) {
        return context.getSharedPreferences("my_share", Context.MODE_PRIVATE);
    }

    /**
     * Points a link on the files host at the base URL stored under "files_host", when one is set.
     * Any other link, or any link while nothing is set, comes back unchanged.
     */
    public static String link(Context context, String url) {
        String host = share(context).getString("files_host", "");
        // With nothing stored under "files_host", or a url that does not begin with the prefix,
        // the url is returned as given.
        if (host.isEmpty() || !url.startsWith(FILES_HOST)) {
            return url;
        }
        // One trailing '/' is dropped from the stored base, so a remainder beginning with '/'
        // joins it without a doubled separator.
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + url.substring(FILES_HOST.length());
    }

    public static boolean isApplyPolicy(Context context) {
        return share(context).getBoolean("apply_policy", false);
    }

    public static void applyPolicy(Context context) {
        share(context).edit().putBoolean("apply_policy", true).apply();
    }

    /**
     * sizes is {width, height, top offset}; an entry given as 0 keeps the stored value.
     */
    public static void putSize(Context context, int[] sizes) {
        SharedPreferences.Editor editor = share(context).edit();
        // A 0 entry is skipped, so putSize({0, 1920, 0}) changes only the height and keeps the
        // stored width and top.
        if (sizes[0] != 0) editor.putInt("width", sizes[0]);
        if (sizes[1] != 0) editor.putInt("height", sizes[1]);
        if (sizes[2] != 0) editor.putInt("top", sizes[2]);
        editor.apply();
    }

    /**
     * {width, height, top offset} of the screen; 0 for anything never stored.
     */
    public static int[] getSizes(Context context) {
        SharedPreferences share = share(context);
        // ViewTime uses the third entry, the top offset, to place its padlock, so a 0 here puts
        // the padlock only its own margin below the top.
        return new int[]{share.getInt("width", 0), share.getInt("height", 0), share.getInt("top", 0)};
    }

    public static String getPassword(Context context) {
        return share(context).getString("password", "");
    }

    public static void putPassword(Context context, String password) {
        share(context).edit().putString("password", password).apply();
    }

    public static boolean enableLockScreen(Context context) {
        // The lock screen and the notification feature stay off until turned on, while vibration
        // starts on.
        return share(context).getBoolean("enable_lock", false);
    }

    public static void putEnableLockScreen(Context context, boolean enable) {
        share(context).edit().putBoolean("enable_lock", enable).apply();
    }

    public static boolean enableNotification(Context context) {
        return share(context).getBoolean("enable_notification", false);
    }

    public static void putEnableNotification(Context context, boolean enable) {
        share(context).edit().putBoolean("enable_notification", enable).apply();
    }

    public static boolean vibrationNotification(Context context) {
        return share(context).getBoolean("vibration", true);
    }

    public static void putVibrationNotification(Context context, boolean vibration) {
        share(context).edit().putBoolean("vibration", vibration).apply();
    }

    /**
     * true for the 24-hour clock; until set it follows the phone's setting.
     */
    public static boolean isTimeFormat(Context context) {
        // The default is read from the phone on each call, so until putTimeFormat is called,
        // changing the phone's 12/24-hour setting changes this result too.
        return share(context).getBoolean("time_format", DateFormat.is24HourFormat(context));
    }

    public static void putTimeFormat(Context context, boolean format24) {
        share(context).edit().putBoolean("time_format", format24).apply();
    }

    /**
     * {width, height, colour} of the pull-down strip. The default strip is 40% of the screen
     * width wide and 7% of it high.
     */
    public static int[] getSizeNotification(Context context) {
        SharedPreferences share = share(context);
        int width = OtherUtils.getWidthScreen(context);
        // Integer percentages of the screen width: at 1080 px the strip is 1080 * 40 / 100 = 432
        // wide and 1080 * 7 / 100 = 75 high, the fraction cut off.
        return new int[]{share.getInt("width_notification", width * 40 / 100),
                share.getInt("height_notification", width * 7 / 100),
                share.getInt("color_notification", Color.parseColor("#90afd8f7"))};
    }

    public static void putWidthNotification(Context context, int width) {
        share(context).edit().putInt("width_notification", width).apply();
    }

    public static void putHeightNotification(Context context, int height) {
        share(context).edit().putInt("height_notification", height).apply();
    }

    public static void putColorNotification(Context context, int color) {
        share(context).edit().putInt("color_notification", color).apply();
    }

    /**
     * 1: the phone's wallpaper, 3: the saved file of getWallpaper.
     */
    public static int getStatusWallpaper(Context context) {
        // Starts at 1, the phone's wallpaper, until another status is stored.
        return share(context).getInt("status_wallpaper", 1);
    }

    public static void putStatusWallpaper(Context context, int status) {
        share(context).edit().putInt("status_wallpaper", status).apply();
    }

    public static String getWallpaper(Context context) {
        return share(context).getString("wallpaper", "");
    }

    public static void putWallpaper(Context context, String path) {
        share(context).edit().putString("wallpaper", path).apply();
    }

    /**
     * true: 4-digit passcode, false: 6 digits.
     */
    public static boolean getPassSize(Context context) {
        // Starts at true, a 4-digit passcode.
        return share(context).getBoolean("pass_size", true);
    }

    public static void putPassSize(Context context, boolean four) {
        share(context).edit().putBoolean("pass_size", four).apply();
    }

    public static boolean isRate(Context context) {
        return share(context).getBoolean("rate", false);
    }

    public static void putRate(Context context, boolean rate) {
        share(context).edit().putBoolean("rate", rate).apply();
    }

    /**
     * Downloads the ads list off the main thread and stores it when it reads as a list.
     */
    public static void putAds(Context context) {
        // The thread holds the application context, so a screen passed in is not kept alive by the
        // download.
        Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                // The address goes through link, so a stored files host also redirects the ads
                // download.
                HttpURLConnection connection = (HttpURLConnection) new URL(link(app, LoadAds.ADS_LINK)).openConnection();
                // Each of connecting and reading gives up after 15 seconds, landing in the catch
                // below with nothing stored.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                StringBuilder text = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so '\n' is added back; the JSON reads the
                        // same either way.
                        text.append(line).append('\n');
                    }
                } finally {
                    // The connection is closed even when reading throws.
                    connection.disconnect();
                }
                String json = text.toString();
                // A response that does not parse throws into the catch, and an empty one parses to
                // null, so in both cases the list stored earlier is kept.
                if (parseAds(json) != null) {
                    share(app).edit().putString("ads", json).apply();
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    /**
     * The stored ads list, or null when nothing was stored.
     */
    public static ArrayList<ItemMyAds> getAds(Context context) {
        String json = share(context).getString("ads", "");
        // "" means nothing was ever stored, and callers get null rather than an empty list.
        if (json.isEmpty()) {
            return null;
        }
        // The stored JSON is parsed on every call, so each call returns a new list.
        return parseAds(json);
    }

    private static ArrayList<ItemMyAds> parseAds(String json) {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds ItemMyAds
        // elements instead of plain maps.
        Type type = new TypeToken<ArrayList<ItemMyAds>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }
}
