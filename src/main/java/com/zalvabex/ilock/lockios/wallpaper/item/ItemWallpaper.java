package com.zalvabex.ilock.lockios.wallpaper.item;

import com.google.gson.annotations.SerializedName;

/**
 * One wallpaper of the gallery list: its thumbnail and full picture links.
 */
public class ItemWallpaper {
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("link")
    public String link;
}
