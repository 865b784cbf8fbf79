/*
 * Builds the passcode entry screen: a full-size black number pad, plus a small label at the bottom
 * left that switches the passcode length between 4 and 6 digits. The pad reports cancel and
 * finished input back through this view, which passes them on to the PassEnterResult listener.
 * setStatusPass picks the prompt and digit count for the current step: a new passcode, checking
 * the stored one, or re-entering. The chosen length is kept in MyShare, so a tap on the label
 * changes both the stored flag and the live pad.
 */
package com.zalvabex.ilock.lockios.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.custom.ViewPadNumberBlack;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewPassResult;
import com.zalvabex.ilock.lockios.utils.MyShare;

public class ViewPassSetup extends RelativeLayout implements ViewPassResult {
    private final ViewPadNumberBlack viewPadNumber;
    private final TextM tvSize;
    private PassEnterResult passEnterResult;

    /**
     * The last ViewLockSetting mode given to setStatusPass, returned as is by getStatusPass; it
     * stays 0 until the first call.
     */
    private int statusPass;

    private String textOld;

    public void setPassEnterResult(PassEnterResult passEnterResult) {
        this.passEnterResult = passEnterResult;
    }

    public ViewPassSetup(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.color_bg_main));
        viewPadNumber = new ViewPadNumberBlack(context);
        viewPadNumber.setViewPassResult(this);

        addView(viewPadNumber, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        int w = getResources().getDisplayMetrics().widthPixels;
        // Sizes follow the screen width; for a width of 1080 px the label is 205 px tall, its text
        // 36.72 px, with a 54 px left margin and a 64 px bottom margin.
        int h = w * 19 / 100;

        tvSize = new TextM(context);
        tvSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 3.4f / 100);
        tvSize.setTextColor(Color.parseColor("#3478f6"));
        tvSize.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.setMargins(w / 20, 0, 0, w * 6 / 100);

        addView(tvSize, p);

        tvSize.setOnClickListener(view -> changeSize());

        // The stored flag is true for four digits, and updateSize also sets the label text before
        // the pad gets its length.
        viewPadNumber.setPassSize(updateSize(MyShare.getPassSize(context)));

    }


    @Override
    public void onCancel() {
        // The listener must be set before the pad can report, since both callbacks use it without
        // a null check.
        passEnterResult.onCancel();
    }

    @Override
    public void onResultPass(String text) {
        passEnterResult.onPassResult(text);
    }

    /**
     * Only NEW_PASS (choosing a new passcode) shows the size toggle. Other values keep the current
     * text and visibility, but the pad is still cleared.
     */
    public void setStatusPass(int statusPass) {
        this.statusPass = statusPass;
        switch (statusPass) {
            case ViewLockSetting.NEW_PASS:
                tvSize.setVisibility(VISIBLE);
                // A new passcode uses the stored 4/6 choice, so the size label is shown and kept
                // in step with it.
                viewPadNumber.setPassSize(updateSize(MyShare.getPassSize(getContext())));
                viewPadNumber.setTextStatus(R.string.enter_new_passcode);
                break;
            case ViewLockSetting.REMOVE_PASS:
            case ViewLockSetting.CHANGE_PASS:
            case ViewLockSetting.DIS_LOCK:
                tvSize.setVisibility(GONE);
                // Checking an existing passcode sizes the pad to the stored password's length, so
                // the user cannot pick a different length here.
                viewPadNumber.setPassSize(MyShare.getPassword(getContext()).length());
                viewPadNumber.setTextStatus(R.string.enter_passcode);
                break;
            case ViewLockSetting.REENTER_PASS:
                tvSize.setVisibility(GONE);
                // The length is left as the previous step set it, so a re-entered passcode is
                // asked for with the same digit count.
                viewPadNumber.setTextStatus(R.string.re_enter_pass);
                break;
        }
        // Every mode change clears any digits already typed.
        viewPadNumber.reset();
    }


    public void changeSize() {
        // The stored flag is flipped before the pad is resized, so the next screen built reads the
        // new length.
        boolean fourDigits = MyShare.getPassSize(getContext());
        MyShare.putPassSize(getContext(), !fourDigits);
        viewPadNumber.setPassSize(updateSize(!fourDigits));
    }

    /**
     * true gives 4 digits and the f_6 label; false gives 6 digits and the f_4 label.
     */
    public int updateSize(boolean fourDigits) {
        int digits;
        if (fourDigits) {
            digits = 4;
            tvSize.setText(R.string.f_6);
        } else {
            digits = 6;
            tvSize.setText(R.string.f_4);
        }
        return digits;
    }

    public void reset() {
        viewPadNumber.reset();
    }

    public void setTitle(int title) {
        viewPadNumber.setTextStatus(title);
    }

    public void error() {
        viewPadNumber.onPassError();
    }

    public int getStatusPass() {
        return statusPass;
    }


    public interface PassEnterResult {
        void onCancel();

        void onPassResult(String result);
    }
}
