package com.zalvabex.ilock.lockios.item;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

/**
 * An installed app: icon (null when unknown), label and package. The icon is not written to
 * JSON.
 */
public class ItemApplication {
    private final transient Drawable icon;
    @SerializedName("label")
    private final String label;
    @SerializedName("pkg")
    private final String pkg;

    public ItemApplication(Drawable icon, String label, String pkg) {
        this.icon = icon;
        this.label = label;
        this.pkg = pkg;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPkg() {
        return pkg;
    }
}
