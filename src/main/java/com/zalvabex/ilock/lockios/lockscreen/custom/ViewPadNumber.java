/*
 * Numeric passcode keypad drawn as ten image buttons plus a lock icon, a status line with a dot
 * row, and a Cancel/Clear label, all placed by RelativeLayout rules in onChangeScreen. Each digit
 * button's id is 100 plus its digit, and onClick turns that id back into the digit. Digits are
 * ignored until both setViewPassResult and setPassSize have been called. The host then calls reset
 * to clear the entry, or onPassError to shake the view and clear it once the shake ends.
 */
package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.utils.ActionUtils;
import com.zalvabex.ilock.lockios.utils.MyShare;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * Passcode keypad. Digit taps build up entry until it holds size digits, then the whole string goes
 * once to viewPassResult. It lays itself out for portrait or landscape through onChangeScreen.
 */
public class ViewPadNumber extends RelativeLayout implements View.OnClickListener {

    /**
     * Views are created once in the constructor and only re-parented by onChangeScreen, so the ids
     * set on them stay valid as layout anchors.
     */
    private final ImageView imLock, im5, im4, im6, im1, im3, im2, im0, im8, im7, im9;
    private final View vCenter;
    protected final TextM tvCancel;
    private final StringBuilder entry = new StringBuilder();

    protected final ViewDot viewDot;
    /**
     * Starts at 0, and onClick ignores every tap while the entry length equals this, so no digit
     * is accepted before setPassSize.
     */
    private int size;
    private ViewPassResult viewPassResult;

    public void setViewPassResult(ViewPassResult viewPassResult) {
        this.viewPassResult = viewPassResult;
    }

    protected final TextM tvStatus;
    private final LinearLayout llTop, llScreenLan;

    public ViewPadNumber(Context context) {
        super(context);
        // Consume clicks on the background so they do not reach views behind the pad
        setOnClickListener(v -> {

        });
        // Sizes are fractions of the screen width; for width 1080 the status text is 4.8 * 1080 /
        // 100 = 51.84 px and the cancel text 36.72 px.
        int width = OtherUtils.getWidthScreen(context);

        llScreenLan = new LinearLayout(context);
        llScreenLan.setOrientation(LinearLayout.VERTICAL);
        llScreenLan.setGravity(Gravity.CENTER_HORIZONTAL);

        imLock = new ImageView(context);
        // The fixed ids 23 and 22 are what the BELOW/ALIGN rules in onChangeScreen refer to, and
        // must not clash with the digit ids 100 to 109.
        imLock.setId(23);
        imLock.setImageResource(R.drawable.ic_lock);

        vCenter = new View(getContext());
        vCenter.setId(22);

        // The ids 100 to 109 carry the digit: onClick appends id - 100, so the button with id 107
        // enters "7". Changing an id changes the digit it types.
        im5 = imNum(105, R.drawable.num5);
        im4 = imNum(104, R.drawable.num4);
        im6 = imNum(106, R.drawable.num6);
        im2 = imNum(102, R.drawable.num2);
        im1 = imNum(101, R.drawable.num1);
        im3 = imNum(103, R.drawable.num3);
        im8 = imNum(108, R.drawable.num8);
        im7 = imNum(107, R.drawable.num7);
        im9 = imNum(109, R.drawable.num9);
        im0 = imNum(100, R.drawable.num0);

        llTop = new LinearLayout(context);
        llTop.setOrientation(LinearLayout.VERTICAL);
        llTop.setGravity(Gravity.CENTER);

        tvStatus = new TextM(context);
        tvStatus.setTextColor(Color.WHITE);
        tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4.8f * width / 100);
        tvStatus.setText(R.string.enter_passcode);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0, 0, 0, width / 36);
        llTop.addView(tvStatus, layoutParams);

        viewDot = new ViewDot(context);
        llTop.addView(viewDot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tvCancel = new TextM(context);

        tvCancel.setText(R.string.cancel);
        tvCancel.setTextColor(Color.WHITE);
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.4f * width / 100);
        tvCancel.setGravity(Gravity.CENTER);
        // The label acts as Clear while digits are entered (onClick sets that text on the first
        // digit) and as Cancel otherwise. Clear calls reset, and Cancel forwards to the listener
        // if one is set.
        tvCancel.setOnClickListener(v -> {
            if (entry.length() > 0) {
                reset();
            } else {
                if (viewPassResult != null) {
                    viewPassResult.onCancel();
                }
            }
        });
        // Portrait is the starting layout; the host must call onChangeScreen(false) itself for
        // landscape.
        onChangeScreen(true);
    }

    public void onChangeScreen(boolean isPortrait) {
        // Both containers are emptied first because imLock and llTop sit inside llScreenLan in
        // landscape. A view can have only one parent, so adding them straight to this layout in
        // portrait would fail unless llScreenLan gave them up.
        removeAllViews();
        llScreenLan.removeAllViews();
        int[] sizes = MyShare.getSizes(getContext());
        int width = OtherUtils.getWidthScreen(getContext());

        // For width 1080: panel = 205 px per key, marginSize = 45, marginPanel = 83.
        int panel = width * 19 / 100;

        int marginSize = width / 24;
        int marginPanel = width / 13;
        if (isPortrait) {
            LayoutParams imLockParam = new LayoutParams(width / 10, width / 10);
            // sizes[2] is added to the lock icon's top margin.
            imLockParam.setMargins(0, sizes[2] + width / 18, 0, 0);
            imLockParam.addRule(CENTER_HORIZONTAL);
            addView(imLock, imLockParam);

            // vCenter is an invisible anchor at the centre; the whole grid hangs off it through
            // im5.
            LayoutParams vCenterParam = new LayoutParams(marginPanel, 25 * width / 100);
            vCenterParam.addRule(CENTER_IN_PARENT);
            addView(vCenter, vCenterParam);

            LayoutParams im5Param = new LayoutParams(panel, panel);
            im5Param.addRule(CENTER_HORIZONTAL);
            im5Param.addRule(ALIGN_BOTTOM, vCenter.getId());
            // Only im5 gets margins. Its neighbours attach directly to its sides, so these margins
            // form the column gaps (marginPanel) and row gaps (marginSize) of the grid.
            im5Param.setMargins(marginPanel, marginSize, marginPanel, marginSize);
            addView(im5, im5Param);

            LayoutParams im4Param = new LayoutParams(panel, panel);
            im4Param.addRule(START_OF, im5.getId());
            im4Param.addRule(ALIGN_TOP, im5.getId());
            addView(im4, im4Param);

            LayoutParams im6Param = new LayoutParams(panel, panel);
            im6Param.addRule(END_OF, im5.getId());
            im6Param.addRule(ALIGN_TOP, im5.getId());
            addView(im6, im6Param);

            LayoutParams im2Param = new LayoutParams(panel, panel);
            im2Param.addRule(CENTER_HORIZONTAL);
            im2Param.addRule(ABOVE, im5.getId());
            addView(im2, im2Param);

            LayoutParams im1Param = new LayoutParams(panel, panel);
            im1Param.addRule(START_OF, im5.getId());
            im1Param.addRule(ABOVE, im5.getId());
            addView(im1, im1Param);

            LayoutParams im3Param = new LayoutParams(panel, panel);
            im3Param.addRule(END_OF, im5.getId());
            im3Param.addRule(ABOVE, im5.getId());
            addView(im3, im3Param);

            LayoutParams im8Param = new LayoutParams(panel, panel);
            im8Param.addRule(CENTER_HORIZONTAL);
            im8Param.addRule(BELOW, im5.getId());
            addView(im8, im8Param);

            LayoutParams im7Param = new LayoutParams(panel, panel);
            im7Param.addRule(START_OF, im5.getId());
            im7Param.addRule(BELOW, im5.getId());
            addView(im7, im7Param);

            LayoutParams im9Param = new LayoutParams(panel, panel);
            im9Param.addRule(END_OF, im5.getId());
            im9Param.addRule(BELOW, im5.getId());
            addView(im9, im9Param);

            LayoutParams im0Param = new LayoutParams(panel, panel);
            im0Param.addRule(CENTER_HORIZONTAL);
            im0Param.addRule(BELOW, im8.getId());
            // 0 sits under 8 rather than 5, so its own top margin supplies the row gap.
            im0Param.setMargins(0, marginSize, 0, 0);
            addView(im0, im0Param);


            // MATCH_PARENT bounded by BELOW the lock and ABOVE the top key row makes llTop fill
            // exactly the space between them.
            LayoutParams llTopParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            llTopParam.addRule(BELOW, imLock.getId());
            llTopParam.addRule(ABOVE, im2.getId());
            llTopParam.setMargins(0, 0, 0, width / 50);
            addView(llTop, llTopParam);

            LayoutParams tvCancelParam = new LayoutParams(panel, panel);
            // Cancel sits in the right-hand column, pinned to the bottom edge beside 0.
            tvCancelParam.addRule(END_OF, im5.getId());
            tvCancelParam.addRule(ALIGN_PARENT_BOTTOM);
            tvCancelParam.setMargins(0, 0, 0, width * 6 / 100);
            addView(tvCancel, tvCancelParam);
        } else {
            // Landscape side margin is (sizes[1] / 2 - sizes[0] * 941 / 1300) / 2. When that is
            // zero or negative, marginPanel is used instead so the keypad never touches or passes
            // the edge.
            int marginSizeX = sizes[1] / 2;
            int useableWidthPort = sizes[0] * 941 / 1300;
            marginSize = (marginSizeX - useableWidthPort) / 2;
            if (marginSize <= 0) {
                marginSize = marginPanel;
            }
            // In landscape vCenter is a thin anchor at the right edge. Its height width / 24
            // becomes the gap between the 6 and 9 rows, and its end margin keeps the keypad off
            // the screen edge.
            LayoutParams vCenterParam = new LayoutParams(marginPanel, width / 24);
            vCenterParam.addRule(CENTER_VERTICAL);
            vCenterParam.addRule(ALIGN_PARENT_END);
            vCenterParam.setMargins(0, 0, marginSize, 0);
            addView(vCenter, vCenterParam);

            // Columns are built right to left: 3/6/9 align to vCenter's end, and each column
            // further left is START_OF the one before it, with marginPanel as the gap.
            LayoutParams im6Param = new LayoutParams(panel, panel);
            im6Param.addRule(ALIGN_END, vCenter.getId());
            im6Param.addRule(ABOVE, vCenter.getId());
            addView(im6, im6Param);

            LayoutParams im3Param = new LayoutParams(panel, panel);
            im3Param.addRule(ALIGN_END, vCenter.getId());
            im3Param.addRule(ABOVE, im6.getId());
            // This bottom margin gives the 3 to 6 row gap, matching the vCenter height that
            // separates 6 from 9.
            im3Param.setMargins(0, 0, 0, width / 24);
            addView(im3, im3Param);

            LayoutParams im9Param = new LayoutParams(panel, panel);
            im9Param.addRule(ALIGN_END, vCenter.getId());
            im9Param.addRule(BELOW, vCenter.getId());
            addView(im9, im9Param);

            LayoutParams im2Param = new LayoutParams(panel, panel);
            im2Param.addRule(ALIGN_TOP, im3.getId());
            im2Param.addRule(START_OF, im3.getId());
            im2Param.setMargins(0, 0, marginPanel, 0);
            addView(im2, im2Param);

            LayoutParams im5Param = new LayoutParams(panel, panel);
            im5Param.addRule(ALIGN_TOP, im6.getId());
            im5Param.addRule(START_OF, im6.getId());
            im5Param.setMargins(0, 0, marginPanel, 0);
            addView(im5, im5Param);

            LayoutParams im8Param = new LayoutParams(panel, panel);
            im8Param.addRule(ALIGN_TOP, im9.getId());
            im8Param.addRule(START_OF, im9.getId());
            im8Param.setMargins(0, 0, marginPanel, 0);
            addView(im8, im8Param);

            LayoutParams im0Param = new LayoutParams(panel, panel);
            im0Param.addRule(ALIGN_START, im8.getId());
            im0Param.addRule(BELOW, im8.getId());
            im0Param.setMargins(0, width / 24, 0, 0);
            addView(im0, im0Param);

            LayoutParams im1Param = new LayoutParams(panel, panel);
            im1Param.addRule(ALIGN_TOP, im2.getId());
            im1Param.addRule(START_OF, im2.getId());
            im1Param.setMargins(0, 0, marginPanel, 0);
            addView(im1, im1Param);

            LayoutParams im4Param = new LayoutParams(panel, panel);
            im4Param.addRule(ALIGN_TOP, im5.getId());
            im4Param.addRule(START_OF, im5.getId());
            im4Param.setMargins(0, 0, marginPanel, 0);
            addView(im4, im4Param);

            LayoutParams im7Param = new LayoutParams(panel, panel);
            im7Param.addRule(START_OF, im5.getId());
            im7Param.addRule(ALIGN_TOP, im8.getId());
            im7Param.setMargins(0, 0, marginPanel, 0);
            addView(im7, im7Param);

            // Lock and status area sit in a vertical column to the left of the 1 key.
            LayoutParams llParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llParam.addRule(START_OF, im1.getId());
            llParam.setMargins(0, 8 * width / 100, marginSize, 0);
            addView(llScreenLan, llParam);

            LinearLayout.LayoutParams lockParam = new LinearLayout.LayoutParams(width / 10, width / 10);
            lockParam.setMargins(0, width / 18, 0, 0);

            llScreenLan.addView(imLock, lockParam);

            LinearLayout.LayoutParams llTopParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            llTopParam.setMargins(0, 0, 0, width / 50);
            llScreenLan.addView(llTop, llTopParam);

            LayoutParams tvCancelParam = new LayoutParams(panel, panel);
            tvCancelParam.addRule(ALIGN_TOP, im0.getId());
            tvCancelParam.addRule(ALIGN_END, im9.getId());
            addView(tvCancel, tvCancelParam);
        }
    }

    /**
     * Builds one digit key with this view as click listener. The pressed state is added before the
     * empty state set because StateListDrawable uses the first match, and an empty set matches
     * every state. The 400 ms exit fade lets the pressed highlight fade out after release.
     */
    private ImageView imNum(int id, int drawable) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(drawable);
        imageView.setId(id);
        StateListDrawable states = new StateListDrawable();
        states.setExitFadeDuration(400);
        states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.bg_num_phone_press));
        states.addState(new int[]{}, getResources().getDrawable(R.drawable.bg_num_phone_nomal));
        imageView.setBackground(states);
        imageView.setOnClickListener(this);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        if (viewPassResult == null) return;
        // Once the entry is full, further taps are dropped until reset or setPassSize clears it,
        // so the listener gets each full entry once.
        if (entry.length() == size) return;
        entry.append(v.getId() - 100);
        if (entry.length() == 1) tvCancel.setText(R.string.clear);
        viewDot.setNumber(entry.length());
        if (entry.length() == size) {
            viewPassResult.onResultPass(entry.toString());
        }
    }

    /**
     * Changing the length drops any partial entry, so old digits cannot count toward a new length.
     */
    public void setPassSize(int size) {
        this.size = size;
        viewDot.setSize(size);
        entry.delete(0, entry.length());
        tvCancel.setText(R.string.cancel);
    }

    public void setTextStatus(int id) {
        tvStatus.setText(id);
    }

    public void reset() {
        entry.delete(0, entry.length());
        tvCancel.setText(R.string.cancel);
        viewDot.setNumber(0);
    }

    public void onPassError() {
        ActionUtils.vibration(getContext());
        // Damped sine with sin(6πt)·e^(-2t): three swings that shrink and return to 0 at t = 0 and
        // t = 1, so the views end where they began. At t = 1/12 it is about 0.85, moving the views
        // about 42 px left.
        TimeInterpolator interpolator = input -> (float) (Math.sin(3 * input * 2 * Math.PI) * Math.exp(-input * 2));
        viewDot.animate().xBy(-50f).setInterpolator(interpolator).setDuration(450).start();
        // Only this animation carries the end action, so reset runs once, after the shake, and
        // digits tapped during the shake are cleared with the rest.
        imLock.animate().xBy(-50f).setInterpolator(interpolator).setDuration(450).withEndAction(this::reset).start();
    }
}
