/*
 * Shows a rounded wallpaper thumbnail in a 1080 by 1920 portrait ratio, sized from the screen
 * width. The constructor reserves a padded box, and setPathImage loads either a placeholder or the
 * item's image into it with Glide. On a 1080 px screen the image is 244 by 435 px, the padding dw
 * is 43 px, and the box is 330 by 521 px. The padding leaves a content area that matches the
 * override size used when loading.
 */
package com.zalvabex.ilock.lockios.custom;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.wallpaper.item.ItemWallpaper;

public class LayoutWallpaper extends RelativeLayout {

    private final ImageView im;

    public LayoutWallpaper(Context context) {
        super(context);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels * 22.66f / 100;
        int dw = dm.widthPixels / 25;
        im = new ImageView(context);
        im.setId(123);

        im.setPadding(dw, dw, dw, dw);

        addView(im, new LayoutParams((int) width + 2 * dw,
                (int) (width * 1920f / 1080f) + 2 * dw));
    }


    public void setPathImage(ItemWallpaper item) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels * 22.66f / 100;
        // The override matches the content area inside the padding. The corner radius is
        // screenWidth * 42 / 1800, which gives 25 px on a 1080 px screen.
        RequestOptions requestOptions = new RequestOptions()
                .override((int) width, (int) (width * 1920f / 1080f))
                .transform(new CenterCrop(), new RoundedCorners(dm.widthPixels * 42 / 1800));
        if (item == null) {// no wallpaper yet: show the add placeholder
            Glide.with(this.im)
                    .load(R.drawable.im_add_wallpaper)
                    .apply(requestOptions)
                    .into(this.im);
        } else {
            // A thumb is preferred over the full link when present. Its host substring is
            // rewritten before loading.
            if (item.thumb != null) {
                Glide.with(this.im)
                        .load(item.thumb.replace("www.dropbox", "dl.dropboxusercontent"))
                        .apply(requestOptions)
                        .into(this.im);
            } else {
                Glide.with(this.im)
                        .load(item.link)
                        .apply(requestOptions)
                        .into(this.im);
            }
        }

    }
}
