/*
 * A full-screen dimmed overlay holding a white rounded card, with a bold title, the scrolling
 * policy text, a hairline and a row with Cancel and Accept split by a thin line. Every size is a
 * share of the screen width. The background tap and Cancel both go to policyResult.onCancel and
 * Accept goes to onOk, while the card swallows its own taps. setPolicyResult has to be called
 * before the view takes any tap, because each listener calls policyResult directly. show resets
 * the text and replays the card's grow-in.
 */
package com.zalvabex.ilock.lockios.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * The policy dialog of the first-run screen, declared in activity_policy.xml: a card with the
 * policy text and Cancel / Accept over a dimmed background. A tap outside the card cancels.
 */
public class ViewPolicy extends RelativeLayout {

    private final LinearLayout llCard;
    private final ScrollView scrollView;
    private PolicyResult policyResult;

    public void setPolicyResult(PolicyResult policyResult) {
        this.policyResult = policyResult;
    }

    public ViewPolicy(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#50000000"));
        setOnClickListener(v -> policyResult.onCancel());
        int w = OtherUtils.getWidthScreen(context);
        // Shared padding for the title and the text, 54 px on a 1080 px screen.
        int p = w / 20;

        llCard = new LinearLayout(context);
        llCard.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(getResources().getDimension(R.dimen.border_layout_setting));
        llCard.setBackground(bg);
        // Taps on the card must not reach the background, which cancels.
        llCard.setOnClickListener(v -> {
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        // Side margins of w/12 are 90 px each at 1080 px, so the card is 900 px wide.
        params.setMargins(w / 12, 0, w / 12, 0);
        addView(llCard, params);

        TextB tvTitle = new TextB(context);
        tvTitle.setText(R.string.policy);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setGravity(Gravity.CENTER);
        // The title is 4.6% of the width, about 49.7 px at 1080 px.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4.6f * w / 100);
        // The bottom padding is only half, so the title sits close to the text under it.
        tvTitle.setPadding(p, p, p, p / 2);
        llCard.addView(tvTitle, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The text scrolls inside a box 70% of the width tall, so long text keeps the buttons
        // on screen.
        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        TextM tvContent = new TextM(context);
        tvContent.setText(R.string.policy_content);
        tvContent.setTextColor(Color.parseColor("#3c3c43"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.6f * w / 100);
        tvContent.setPadding(p, 0, p, p);
        scrollView.addView(tvContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The box is 756 px tall at 1080 px and keeps that height even when the text is short.
        llCard.addView(scrollView, LayoutParams.MATCH_PARENT, w * 70 / 100);

        View vLine = new View(context);
        vLine.setBackgroundColor(Color.parseColor("#20000000"));
        // The hairline is w/540 thick, 2 px at 1080 px, and never thinner than 1 px on narrow
        // screens.
        llCard.addView(vLine, LayoutParams.MATCH_PARENT, Math.max(1, w / 540));

        LinearLayout llButton = new LinearLayout(context);
        // The button row is w/8 high, 135 px at 1080 px.
        llCard.addView(llButton, LayoutParams.MATCH_PARENT, w / 8);
        TextM tvCancel = addButton(llButton, R.string.cancel);
        tvCancel.setOnClickListener(v -> policyResult.onCancel());
        View vDivider = new View(context);
        vDivider.setBackgroundColor(Color.parseColor("#20000000"));
        // This vertical line between the two buttons is as thick as the hairline above the row.
        llButton.addView(vDivider, Math.max(1, w / 540), LayoutParams.MATCH_PARENT);
        TextM tvOk = addButton(llButton, R.string.accept);
        tvOk.setOnClickListener(v -> policyResult.onOk());
    }

    /**
     * Width 0 with weight 1 makes the two buttons split the row's width equally, after the
     * divider's share.
     */
    private TextM addButton(LinearLayout llButton, int text) {
        int w = OtherUtils.getWidthScreen(getContext());
        TextM tv = new TextM(getContext());
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#3478f6"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4.2f * w / 100);
        tv.setGravity(Gravity.CENTER);
        llButton.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return tv;
    }

    /**
     * Starts from the top of the text each time, with the card growing in while the caller
     * fades the view in.
     */
    public void show() {
        scrollView.scrollTo(0, 0);
        // The scale is reset to 0.9 on every call, so each showing replays the 300 ms grow to full
        // size.
        llCard.setScaleX(0.9f);
        llCard.setScaleY(0.9f);
        llCard.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    /**
     * onCancel comes from the background tap and from Cancel, and onOk comes only from Accept.
     */
    public interface PolicyResult {
        void onCancel();

        void onOk();
    }
}
