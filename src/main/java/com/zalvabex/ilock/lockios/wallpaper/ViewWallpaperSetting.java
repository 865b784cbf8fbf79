package com.zalvabex.ilock.lockios.wallpaper;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.LayoutWallpaper;
import com.zalvabex.ilock.lockios.custom.TextB;
import com.zalvabex.ilock.lockios.utils.MyShare;
import com.zalvabex.ilock.lockios.wallpaper.adapter.WallpaperResult;
import com.zalvabex.ilock.lockios.wallpaper.item.ItemWallpaper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Content of ActivityWallpaper: a title and a grid of LayoutWallpaper tiles, three to a row. The
 * first tile adds your own photo (item null); the gallery tiles follow once the list is loaded.
 */
public class ViewWallpaperSetting extends ScrollView {

    private static final String LIST_LINK = "https://files.example/s/wallpaper/list.txt?dl=0";

    private final LinearLayout llMain;
    private final int side;
    private LinearLayout llRow;
    private WallpaperResult wallpaperResult;

    public void setInterface(WallpaperResult wallpaperResult) {
        this.wallpaperResult = wallpaperResult;
    }

    public ViewWallpaperSetting(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        int w = getResources().getDisplayMetrics().widthPixels;
        // A tile is its image (22.66% of the width) plus w/25 padding on each side, as
        // LayoutWallpaper sizes it. The space the three tiles leave is split between both sides,
        // about 43 px each on a 1080 px screen.
        int tile = (int) (w * 22.66f / 100) + 2 * (w / 25);
        side = (w - 3 * tile) / 2;

        llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setPadding(0, 0, 0, w / 25);
        addView(llMain, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextB tvTitle = new TextB(context);
        tvTitle.setText(R.string.bg);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 7 / 100f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(w / 20, w / 20, w / 20, w / 50);
        llMain.addView(tvTitle, params);

        addTile(null);
        new Thread(this::loadList).start();
    }

    /**
     * Runs off the main thread. The list's links, and every link inside it, go through
     * MyShare.link so a configured stand-in host replaces the files host; the tiles are added back
     * on the main thread. A failed download or an unreadable list leaves only the add tile.
     */
    private void loadList() {
        Context context = getContext();
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(MyShare.link(context, LIST_LINK)).openConnection();
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
            } finally {
                connection.disconnect();
            }
            ItemWallpaper[] items = new Gson().fromJson(text.toString(), ItemWallpaper[].class);
            for (ItemWallpaper item : items) {
                // LayoutWallpaper falls back to the full link when thumb is missing.
                if (item.thumb != null) {
                    item.thumb = MyShare.link(context, item.thumb);
                }
                item.link = MyShare.link(context, item.link);
            }
            handler.post(() -> {
                for (ItemWallpaper item : items) {
                    addTile(item);
                }
            });
        } catch (IOException | JsonParseException e) {
            handler.post(() -> Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show());
        }
    }

    private void addTile(ItemWallpaper item) {
        if (llRow == null || llRow.getChildCount() == 3) {
            llRow = new LinearLayout(getContext());
            llRow.setPadding(side, 0, side, 0);
            llMain.addView(llRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        LayoutWallpaper layoutWallpaper = new LayoutWallpaper(getContext());
        layoutWallpaper.setPathImage(item);
        layoutWallpaper.setOnClickListener(v -> wallpaperResult.onItemWallpaperClick(item));
        llRow.addView(layoutWallpaper, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
