/*
 * Builds the single-wallpaper screen: a top row with back, set-wallpaper, share, save and, for
 * users who have not paid, remove-ads buttons, above a rounded preview image. Each button only
 * forwards to the WallpaperShowResult listener, which must be set before the first tap.
 * setPathWallpaper loads the preview with Glide, and onResume hides the remove-ads button once a
 * purchase is recorded.
 */
package com.zalvabex.ilock.lockios.wallpaper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.rm.utils.RmSave;
import com.zalvabex.ilock.lockios.view.BaseSetting;

public class ViewShowWallpaper extends BaseSetting {

    private WallpaperShowResult wallpaperShowResult;
    private final ImageView imSave;
    private final ImageView imShow;
    /**
     * Stays null for users who had already paid when the view was built, so onResume checks it
     * first.
     */
    private ImageView imRemoveAds;

    public void setWallpaperShowResult(WallpaperShowResult wallpaperShowResult) {
        this.wallpaperShowResult = wallpaperShowResult;
    }

    public ViewShowWallpaper(Context context) {
        super(context);
        goneTitle();

        int w = getResources().getDisplayMetrics().widthPixels;
        int p = w / 30;

        LinearLayout linearLayout = makeL(4);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imBack = new ImageView(context);
        imBack.setOnClickListener(view -> wallpaperShowResult.onBack());
        imBack.setImageResource(R.drawable.ic_back_guild);
        imBack.setColorFilter(Color.parseColor("#3478f6"));
        imBack.setPadding(p, p, p, p);
        linearLayout.addView(imBack, w / 10, w / 10);
        View spacer = new View(context);
        // The weighted zero-width spacer pushes every button after it to the right end of the row.
        linearLayout.addView(spacer, new LinearLayout.LayoutParams(0, 10, 1));

        ImageView imSetWallpaper = addImage(R.drawable.ic_set_wallpaper, linearLayout);
        imSetWallpaper.setOnClickListener(view -> wallpaperShowResult.onSetWallpaper());
        ImageView imShare = addImage(R.drawable.ic_share_wallpaper, linearLayout);
        imShare.setOnClickListener(view -> wallpaperShowResult.onShare());
        imSave = addImage(R.drawable.ic_download, linearLayout);
        imSave.setOnClickListener(view -> wallpaperShowResult.onSave());

        // The remove-ads button is only added when no payment is stored.
        if(!RmSave.getPay(context)){
            imRemoveAds = addImage(R.drawable.ic_remove_ads, linearLayout);
            imRemoveAds.setOnClickListener(view -> wallpaperShowResult.onGoPremium());
        }

        imShow = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int ps = w / 25;
        params.setMargins(ps, 0, ps, ps);
        addView(imShow, params);

    }

    private ImageView addImage(int resId, LinearLayout linearLayout) {
        int w = getResources().getDisplayMetrics().widthPixels;
        ImageView im = new ImageView(getContext());
        // Each new button first reports onSave; the callers then replace this with their own
        // listener, since a view keeps only the last one.
        im.setOnClickListener(view -> wallpaperShowResult.onSave());
        im.setImageResource(resId);
        int pp = w / 40;
        im.setPadding(pp, pp, pp, pp);
        linearLayout.addView(im, w / 10, w / 10);
        return im;
    }

    public void setPathWallpaper(String path) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int w = screenWidth * 7 / 10;
        // The preview is 70% of the screen width in a 1080:1920 shape; on a 1080 px screen that is
        // 756x1344 with a 25 px corner radius.
        int h = w * 1920 / 1080;
        RequestOptions requestOptions = new RequestOptions()
                .override(w, h)
                .transform(new CenterCrop(), new RoundedCorners(screenWidth * 42 / 1800));
        // The dropbox host is rewritten as in the download, and the placeholder shows until the
        // image loads.
        Glide.with(imShow).load(path.replace("www.dropbox", "dl.dropboxusercontent"))
                .apply(requestOptions).placeholder(R.drawable.im_add_wallpaper)
                .into(imShow);
    }

    public void goneImageSave() {
        imSave.setVisibility(GONE);
    }

    public void onResume() {
        // Catches a purchase made while the screen was away, so the button disappears when the
        // user comes back.
        if(imRemoveAds != null && RmSave.getPay(getContext())){
            imRemoveAds.setVisibility(GONE);
        }
    }
}
