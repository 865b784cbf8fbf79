/*
 * Shows a looping hint at the bottom of the lock screen: a short bar rises and falls while a text
 * label rises, fades in and fades out. The status field and the screenOn flag gate the loop:
 * onStart schedules the Runnable after 1700 ms, it plays both AnimatorSets, and the end of the bar
 * set posts the Runnable again, so each cycle is 2100 ms of motion plus 1700 ms of pause. Turning
 * the screen off through setScreen cancels everything and eases both views back to rest, and
 * turning it on starts the loop anew.
 */
package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.anim.PathInterpolatorCompat;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

public class ViewOpen extends RelativeLayout {
    private final TextM tvSwipeUp;
    private final View vOpen;
    private final AnimatorSet animViewOpen;
    private final AnimatorSet animTv;
    /**
     * Handler() binds to the looper of the thread that builds the view, so the Runnable and the
     * animations it starts run there.
     */
    private final Handler handler = new Handler();
    /**
     * Status 1 guards against posting the Runnable twice; status 2 is left only through onStart.
     */
    private int status = 0;//0 idle, 1 started, 2 cancelled
    /**
     * Read by the Runnable before each cycle and set only through setScreen.
     */
    private boolean screenOn;

    public ViewOpen(Context context) {
        super(context);
        int width = OtherUtils.getWidthScreen(context);

        vOpen = new View(context);
        vOpen.setBackgroundResource(R.drawable.bg_v_open);
        LayoutParams p = new LayoutParams((int) (35.7f * width / 100), (int) (1.3f * width / 100));
        p.addRule(CENTER_HORIZONTAL);
        p.addRule(ALIGN_PARENT_BOTTOM);
        p.setMargins(0, 0, 0, (int) (2.2f * width / 100));
        addView(vOpen, p);

        tvSwipeUp = new TextM(context);
        tvSwipeUp.setText(R.string.swipe_up_to_unlock);
        tvSwipeUp.setTextColor(Color.WHITE);
        tvSwipeUp.setAlpha(0f);
        tvSwipeUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.4f * width / 100);
        p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.addRule(CENTER_HORIZONTAL);
        p.addRule(ALIGN_PARENT_BOTTOM);
        p.setMargins(0, 0, 0, width / 25);
        addView(tvSwipeUp, p);
        // Integer division yields the offset before it becomes a float: width 1080 gives -3240/100
        // = -32 px, and the label below uses -5*1080/100 = -54 px.
        ObjectAnimator barRise = ObjectAnimator.ofPropertyValuesHolder(vOpen, PropertyValuesHolder.ofFloat(TRANSLATION_Y, 0, -3 * width / 100));
        barRise.setDuration(1100);
        barRise.setInterpolator(PathInterpolatorCompat.create(0.085, 0.360, 0.145, 0.995));
        final ObjectAnimator barFall = ObjectAnimator.ofPropertyValuesHolder(vOpen, PropertyValuesHolder.ofFloat(TRANSLATION_Y, -3 * width / 100, 0));
        barFall.setDuration(1000);
        // With a 1100 ms delay the fall begins as the rise ends, so the whole set lasts 2100 ms.
        barFall.setStartDelay(1100);
        barFall.setInterpolator(new LinearInterpolator());

        animViewOpen = new AnimatorSet();
        animViewOpen.playTogether(barRise, barFall);
        animViewOpen.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Keeps the loop going; the label set has no listener and is restarted together
                // with this one by the Runnable, which checks status and screenOn first.
                handler.postDelayed(runnable, 1700);
            }
        });

        ObjectAnimator textRise = ObjectAnimator.ofPropertyValuesHolder(tvSwipeUp, PropertyValuesHolder.ofFloat(TRANSLATION_Y, 0, -5 * width / 100));
        textRise.setDuration(1100);
        textRise.setInterpolator(PathInterpolatorCompat.create(0.085, 0.360, 0.145, 0.995));
        ObjectAnimator textFadeIn = ObjectAnimator.ofPropertyValuesHolder(tvSwipeUp, PropertyValuesHolder.ofFloat(ALPHA, 0, 1));
        textFadeIn.setDuration(900);
        textFadeIn.setInterpolator(PathInterpolatorCompat.create(0.085, 0.360, 0.145, 0.995));
        ObjectAnimator textFadeOut = ObjectAnimator.ofPropertyValuesHolder(tvSwipeUp, PropertyValuesHolder.ofFloat(ALPHA, 1, 0));
        textFadeOut.setDuration(1000);
        // Fade-in ends at 900 ms and fade-out starts at 1100 ms, so the label stays fully visible
        // for 200 ms and is hidden again when the bar lands.
        textFadeOut.setStartDelay(1100);
        textFadeOut.setInterpolator(new LinearInterpolator());
        animTv = new AnimatorSet();
        animTv.playTogether(textRise, textFadeIn, textFadeOut);
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (status == 1) {
                if (screenOn) {
                    animViewOpen.start();
                    animTv.start();
                } else {
                    // The loop ends here, so the next onStart may begin it again.
                    status = 0;
                }
            }
        }
    };

    public void onStart() {
        // From idle or cancelled this starts a new loop; a repeat call while started does nothing,
        // so only one Runnable is ever pending.
        if (status != 1) {
            status = 1;
            handler.postDelayed(runnable, 1700);
        }
    }

    public void onCancelAnim() {
        if (status != 2) {
            status = 2;
            // Cancelling an AnimatorSet also fires onAnimationEnd, which posts the Runnable again;
            // removeCallbacks comes after these cancels so that post is dropped, and with status 2
            // the Runnable would not restart anyway.
            if (animViewOpen.isRunning()) {
                animViewOpen.cancel();
            }
            if (animTv.isRunning()) {
                animTv.cancel();
            }
            handler.removeCallbacks(runnable);
            // Eases both views back to rest over 300 ms from wherever the cancel left them;
            // withEndAction(null) clears any end action left on the bar's ViewPropertyAnimator.
            vOpen.animate().translationY(0).setDuration(300).withEndAction(null).start();
            tvSwipeUp.animate().translationY(0).alpha(0).setDuration(300).start();
        }

    }

    public void setScreen(boolean screenOn) {
        // Stored before onStart so the Runnable it schedules sees the new value.
        this.screenOn = screenOn;
        if (screenOn) {
            onStart();
        } else {
            onCancelAnim();
        }
    }
}
