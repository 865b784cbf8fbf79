package com.zalvabex.ilock.lockios.wallpaper.adapter;

import com.zalvabex.ilock.lockios.wallpaper.item.ItemWallpaper;

/**
 * A tapped tile of the wallpaper grid; the item is null for the add-your-own-photo tile.
 */
public interface WallpaperResult {
    void onItemWallpaperClick(ItemWallpaper itemWallpaper);
}
