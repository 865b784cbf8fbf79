/*
 * Full-screen lock screen background that stacks a blur image, the main image and a dim black
 * layer, from bottom to top. tranY follows a vertical drag, and onSwipeUp and onSwipeDown animate
 * to the end states. lockPass selects between two behaviours. Without it, the whole view slides
 * with the finger while the images counter-move and the main image fades. With it, nothing moves:
 * the main image fades to show the blur beneath, and the dim layer darkens.
 */
package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvabex.ilock.lockios.R;

public class ViewBg extends RelativeLayout {

    private final ImageView imBg, imBlur;
    private final View vBlack;
    private boolean lockPass;

    public ViewBg(Context context) {
        super(context);
        this.setBackgroundColor(Color.BLACK);
        imBlur = new ImageView(context);
        imBlur.setImageResource(R.drawable.im_bg_def);
        imBlur.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.addView(imBlur, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imBg = new ImageView(context);
        imBg.setImageResource(R.drawable.im_bg_def);
        imBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.addView(imBg, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vBlack = new View(context);
        vBlack.setBackgroundColor(Color.parseColor("#50000000"));
        vBlack.setAlpha(0.3f);
        this.addView(vBlack, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setPadding(0, 1, 0, 1);
    }

    public void tranY(float y) {
        if (!lockPass) {
            vBlack.setAlpha(0.3f);
            super.setTranslationY(y);
            // The opposite translation on the images keeps them fixed on screen while the
            // container moves.
            imBg.setTranslationY(-y);
            imBlur.setTranslationY(-y);
        }
        // Alpha reaches zero once the drag is a third of the height, and the result is clamped to
        // 0..1. For example, with a height of 1800 and y = -300, alpha is 1 - 900/1800 = 0.5.
        float alp = 1 - Math.abs(y) * 3 / getHeight();
        if (alp < 0) {
            alp = 0;
        } else if (alp > 1) {
            alp = 1;
        }
        imBg.setAlpha(alp);
        if (lockPass) {
            // In lockPass the dim layer takes the inverse alpha but never goes below 0.3, the
            // resting dim. For example, a main-image alpha of 0.5 gives 0.5, and 0.9 gives 0.1,
            // which is raised to 0.3.
            alp = 1 - alp;
            if (alp > 1) {
                alp = 1;
            } else if (alp < 0.3f) {
                alp = 0.3f;
            }
            vBlack.setAlpha(alp);
        }
    }

    /**
     * Animates every layer back to its resting position and opacity over 400 ms.
     */
    public void onSwipeDown() {
        animate().translationY(0).setDuration(400).start();
        imBg.animate().translationY(0).alpha(1).setDuration(400).start();
        imBlur.animate().translationY(0).setDuration(400).start();
        if (lockPass) {
            vBlack.animate().alpha(0.3f).setDuration(400).start();
        }
    }

    public void onSwipeUp() {
        if (!lockPass) {
            // The view moves up by its full height while the images move down by the same amount,
            // so they fade out in place.
            animate().translationY(-getHeight()).setDuration(400).start();
            imBg.animate().translationY(getHeight()).alpha(0).setDuration(400).start();
            imBlur.animate().translationY(getHeight()).setDuration(400).start();
        } else {
            imBg.animate().alpha(0).setDuration(400).start();
            vBlack.animate().alpha(1f).setDuration(400).start();
        }
    }

    public void setBg(Drawable dr) {
        imBg.setImageDrawable(dr);
    }

    public void setBg(int id) {
        imBg.setImageResource(id);
    }

    public void setBgBlur(Bitmap bitmap) {
        imBlur.setImageBitmap(bitmap);
    }


    /**
     * Turning lockPass on resets any partial slide, so the view starts from its resting state.
     */
    public void setLockPass(boolean lockPass) {
        this.lockPass = lockPass;
        if (lockPass) {
            super.setTranslationY(0);
            imBg.setAlpha(1f);
            imBg.setTranslationY(0);
            imBlur.setTranslationY(0);
            vBlack.setAlpha(0.3f);
        }

    }
}
