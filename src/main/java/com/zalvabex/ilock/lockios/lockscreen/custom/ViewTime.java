package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.utils.MyShare;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * Padlock, clock and date of the lock screen, stacked and centred. The clock ticks by itself; the
 * date is refreshed through updateDate when the screen turns on.
 */
public class ViewTime extends LinearLayout {

    private final ImageView imLock;
    private final TextClock tvTime;
    private final TextM tvDate;

    public ViewTime(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int width = OtherUtils.getWidthScreen(context);
        int[] sizes = MyShare.getSizes(context);

        // Same size and top margin as the pad's padlock, so the two sit on top of each other
        // while the pad fades in.
        imLock = new ImageView(context);
        imLock.setImageResource(R.drawable.ic_lock);
        LayoutParams params = new LayoutParams(width / 10, width / 10);
        params.setMargins(0, sizes[2] + width / 18, 0, 0);
        addView(imLock, params);

        tvTime = new TextClock(context);
        tvTime.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        tvTime.setTextColor(Color.WHITE);
        tvTime.setIncludeFontPadding(false);
        // 21% of the width, 226 px at 1080.
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21f * width / 100);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, width / 50, 0, 0);
        addView(tvTime, params);

        tvDate = new TextM(context);
        tvDate.setTextColor(Color.WHITE);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5f * width / 100);
        addView(tvDate, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        updateTimeFormat();
        updateDate();
    }

    /**
     * A closed padlock while a passcode guards the screen, an open one otherwise.
     */
    public void setLockStatus(boolean isLock) {
        imLock.setImageResource(isLock ? R.drawable.ic_lock : R.drawable.ic_unlock);
    }

    public void updateDate() {
        tvDate.setText(DateFormat.format("EEEE, d MMMM", System.currentTimeMillis()));
    }

    /**
     * Both TextClock patterns get the same value, so the app's setting wins over the system's
     * 12/24-hour choice.
     */
    public void updateTimeFormat() {
        String format = MyShare.isTimeFormat(getContext()) ? "HH:mm" : "h:mm";
        tvTime.setFormat12Hour(format);
        tvTime.setFormat24Hour(format);
    }
}
