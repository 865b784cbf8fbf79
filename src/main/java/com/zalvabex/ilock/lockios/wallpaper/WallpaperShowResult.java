package com.zalvabex.ilock.lockios.wallpaper;

/**
 * The buttons of ViewShowWallpaper, handled by ActivityShowWallpaper.
 */
public interface WallpaperShowResult {
    void onBack();

    void onSetWallpaper();

    void onShare();

    void onSave();

    void onGoPremium();
}
