/*
 * Carries one notification's text, identifiers, time and clear flag for Gson storage, and can
 * render an icon drawable to a file whose path it keeps in the bitmap field.
 */
package com.zalvabex.ilock.lockios.lockscreen.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

public class ItemNotification  {


    @SerializedName("pkg")
    public String pkg;
    @SerializedName("bitmap")
    public String bitmap;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("time")
    public long time;
    @SerializedName("id")
    public int id;
    @SerializedName("key")
    public String key;
    @SerializedName("isClear")
    public boolean isClear;

    /**
     * The pkg parameter, not the field, names the file. The bitmap field changes only when
     * saveFile reports success, so a failed save keeps any earlier path. The drawable's own bounds
     * are overwritten to 70 by 70.
     */
    public void makeBitmap(Context context, Drawable drawable, String pkg) {
        Bitmap mBitmap = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        drawable.setBounds(new Rect(0, 0, 70, 70));
        drawable.draw(canvas);

        String path = OtherUtils.makePathNotification(context);
        String name = pkg + "_" + System.currentTimeMillis() + ".png";
        if (OtherUtils.saveFile(path + "/" + name, mBitmap))
            bitmap = path + "/" + name;
    }
}
