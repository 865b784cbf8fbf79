/*
 * A bottom panel over a dimmed overlay that edits the strip's width, height and colour. Each
 * slider holds an offset from its minimum, so the reported pixel value is min + progress, and
 * setupSize does the reverse when it loads stored values. Colour swatch taps update the rings and
 * report the ARGB colour. showView attaches the overlay to rlMain only when it is not already a
 * child and fades it in. hideView fades it out and detaches it, so the next showView adds it
 * again. setSizeResult has to be called before the user touches a control.
 */
package com.zalvabex.ilock.lockios.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * Panel over the settings page for the pull-down strip: width and height sliders and a row of
 * colours. Each change goes straight to sizeResult; a tap on the dimmed area or Done closes it.
 */
public class ViewSeekbarSetting extends RelativeLayout {

    /**
     * Strip colours, the first one being the stored default.
     */
    private static final String[] COLORS = {"#90afd8f7", "#90ffffff", "#90000000", "#90ff3b30",
            "#90ffcc00", "#9034c759", "#90af52de"};

    /**
     * The bars hold offsets above minWidth and minHeight, not pixel sizes.
     */
    private final SeekBar sbWidth, sbHeight;
    private final View[] vColors = new View[COLORS.length];
    private final int minWidth, minHeight;
    private SizeResult sizeResult;

    public void setSizeResult(SizeResult sizeResult) {
        this.sizeResult = sizeResult;
    }

    public ViewSeekbarSetting(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#50000000"));
        setOnClickListener(v -> hideView());
        int w = OtherUtils.getWidthScreen(context);
        // Width runs from 10% to 100% of the screen width, height from 2% to 15%.
        minWidth = w / 10;
        // At 1080 px, minWidth is 108 and minHeight 21 (1080 / 50 = 21.6, truncated), and the
        // margin is 43.
        minHeight = w / 50;
        int margin = w / 25;

        LinearLayout llPanel = new LinearLayout(context);
        llPanel.setOrientation(LinearLayout.VERTICAL);
        llPanel.setPadding(margin, margin / 2, margin, margin / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(getResources().getDimension(R.dimen.border_layout_setting));
        llPanel.setBackground(bg);
        // Taps on the panel must not reach the dimmed background, which closes it.
        llPanel.setOnClickListener(v -> {
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.setMargins(margin, 0, margin, margin);
        addView(llPanel, params);

        addLabel(llPanel, R.string.width_notification);
        // max = w - minWidth, 972 at 1080 px, so the reported width spans 108 to 1080.
        sbWidth = addSeekBar(llPanel, w - minWidth);
        addLabel(llPanel, R.string.height_notification);
        // max = 162 - 21 = 141 at 1080 px, so the reported height spans 21 to 162.
        sbHeight = addSeekBar(llPanel, w * 15 / 100 - minHeight);
        addLabel(llPanel, R.string.color);

        LinearLayout llColor = new LinearLayout(context);
        llColor.setGravity(Gravity.CENTER_VERTICAL);
        // The row is w/7 high (154 px at 1080 px) and each swatch is w/13 square (83 px).
        llPanel.addView(llColor, LayoutParams.MATCH_PARENT, w / 7);
        int size = w / 13;
        for (int i = 0; i < COLORS.length; i++) {
            // Each loop pass captures its own color, so each swatch's listener reports its own
            // colour.
            int color = Color.parseColor(COLORS[i]);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);
            View vColor = new View(context);
            vColor.setBackground(drawable);
            vColor.setOnClickListener(v -> {
                // The ring moves first, then the new colour is reported.
                selectColor(color);
                sizeResult.onColorChange(color);
            });
            // Equal weights spread the swatches over the row.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, size, 1);
            p.setMargins(margin / 4, 0, margin / 4, 0);
            llColor.addView(vColor, p);
            vColors[i] = vColor;
        }

        TextM tvDone = new TextM(context);
        tvDone.setText(R.string.done);
        tvDone.setTextColor(Color.parseColor("#3478f6"));
        tvDone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4.2f * w / 100);
        tvDone.setGravity(Gravity.CENTER);
        tvDone.setOnClickListener(v -> hideView());
        llPanel.addView(tvDone, LayoutParams.MATCH_PARENT, w / 8);
    }

    private void addLabel(LinearLayout llPanel, int text) {
        int w = OtherUtils.getWidthScreen(getContext());
        TextM tv = new TextM(getContext());
        tv.setText(text);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.8f * w / 100);
        tv.setPadding(0, w / 30, 0, w / 90);
        llPanel.addView(tv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only the user's moves are reported, so setupSize does not write anything back.
     */
    private SeekBar addSeekBar(LinearLayout llPanel, int max) {
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(max);
        ColorStateList blue = ColorStateList.valueOf(Color.parseColor("#3478f6"));
        seekBar.setProgressTintList(blue);
        seekBar.setThumbTintList(blue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!fromUser) return;
                // One listener serves both bars and tells them apart by identity. sbWidth is still
                // null while the first bar is built, but user moves only come later, once both
                // fields are set.
                if (sb == sbWidth) {
                    // Example at 1080 px: progress 500 reports 108 + 500 = 608 px.
                    sizeResult.onWidthChange(minWidth + progress);
                } else {
                    sizeResult.onHeightChange(minHeight + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }
        });
        llPanel.addView(seekBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return seekBar;
    }

    /**
     * sizes is {width, height, colour} as stored for the strip.
     */
    public void setupSize(int[] sizes) {
        // A stored width of 540 at 1080 px gives progress 432. Values outside the bar's range are
        // clamped to its ends.
        sbWidth.setProgress(sizes[0] - minWidth);
        sbHeight.setProgress(sizes[1] - minHeight);
        // If the stored colour is none of COLORS, every swatch gets the grey ring.
        selectColor(sizes[2]);
    }

    /**
     * The chosen swatch gets a blue ring, the others a faint grey one.
     */
    private void selectColor(int color) {
        int w = OtherUtils.getWidthScreen(getContext());
        for (int i = 0; i < COLORS.length; i++) {
            GradientDrawable drawable = (GradientDrawable) vColors[i].getBackground();
            // This compares parsed ARGB ints, so the stored colour has to match a swatch exactly,
            // alpha included.
            if (Color.parseColor(COLORS[i]) == color) {
                // The selected ring is w/150 wide, 7 px at 1080 px, against 2 px for the grey
                // ones.
                drawable.setStroke(w / 150, Color.parseColor("#3478f6"));
            } else {
                drawable.setStroke(Math.max(1, w / 540), Color.parseColor("#30000000"));
            }
        }
    }

    /**
     * Adds the panel over rlMain the first time and fades it in.
     */
    public void showView(RelativeLayout rlMain) {
        // Alpha is set to 0 only when the panel is first attached, so calling this again while it
        // is shown does not flash it.
        if (rlMain.indexOfChild(this) == -1) {
            setAlpha(0f);
            rlMain.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        animate().alpha(1f).setDuration(300).withEndAction(null).start();
    }

    private void hideView() {
        // The parent is the rlMain passed to showView. Removing the panel there makes indexOfChild
        // return -1 next time.
        animate().alpha(0f).setDuration(300).withEndAction(() -> ((RelativeLayout) getParent()).removeView(this)).start();
    }

    /**
     * Width and height are in pixels as min + progress, and color is the ARGB int of a COLORS
     * entry.
     */
    public interface SizeResult {
        void onWidthChange(int w);

        void onHeightChange(int h);

        void onColorChange(int color);
    }
}
