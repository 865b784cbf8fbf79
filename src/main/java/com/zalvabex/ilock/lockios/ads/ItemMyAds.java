package com.zalvabex.ilock.lockios.ads;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the ads list: nam "0" switches the entry off, pkg is the advertised app.
 */
public class ItemMyAds {
    @SerializedName("nam")
    public String nam;
    @SerializedName("pkg")
    public String pkg;
}
