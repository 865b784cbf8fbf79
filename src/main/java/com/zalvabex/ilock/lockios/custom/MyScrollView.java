/*
 * A ScrollView whose interception of child touches can be switched off. With setTouchDis(false) it
 * never intercepts, so child views keep every gesture.
 */
package com.zalvabex.ilock.lockios.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    /**
     * True by default, which keeps normal ScrollView interception.
     */
    private boolean touchDis = true;

    public MyScrollView(Context context) {
        super(context);
    }

    public void setTouchDis(boolean touchDis) {
        this.touchDis = touchDis;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchDis && super.onInterceptTouchEvent(event);
    }
}
