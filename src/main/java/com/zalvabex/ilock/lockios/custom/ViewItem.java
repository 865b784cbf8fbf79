package com.zalvabex.ilock.lockios.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * One row of a settings group: icon, label, an optional arrow or switch at the end and a divider
 * under the label. The row height comes from the caller.
 */
public class ViewItem extends RelativeLayout {

    private final ImageView imIcon;
    private final TextM tvName;
    private final View vDivider;
    private Switch sw;
    private OnSwitchChange onSwitchChange;
    private boolean silent;

    public ViewItem(Context context) {
        super(context);
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        setBackgroundResource(value.resourceId);
        int width = OtherUtils.getWidthScreen(context);
        // At 1080 px: icon 75 px, side margin 37 px, text 43 px.
        int icon = width * 7 / 100;
        int margin = (int) (3.5f * width / 100);

        imIcon = new ImageView(context);
        imIcon.setId(10);
        LayoutParams params = new LayoutParams(icon, icon);
        params.addRule(CENTER_VERTICAL);
        params.setMargins(margin, 0, margin, 0);
        addView(imIcon, params);

        tvName = new TextM(context);
        tvName.setTextColor(Color.BLACK);
        tvName.setSingleLine();
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4f * width / 100);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.addRule(END_OF, imIcon.getId());
        addView(tvName, params);

        // The divider starts under the label, as in a grouped list.
        vDivider = new View(context);
        vDivider.setBackgroundColor(Color.parseColor("#20000000"));
        params = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, width / 540));
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(END_OF, imIcon.getId());
        addView(vDivider, params);
    }

    /**
     * The row's id becomes textRes, so a shared click handler can tell rows apart by
     * R.string values.
     */
    public void setItem(int iconRes, int textRes) {
        imIcon.setImageResource(iconRes);
        tvName.setText(textRes);
        setId(textRes);
    }

    public void addNext() {
        int width = OtherUtils.getWidthScreen(getContext());
        ImageView imNext = new ImageView(getContext());
        imNext.setImageResource(R.drawable.ic_next_item);
        addEnd(imNext, width * 4 / 100, width * 4 / 100);
    }

    /**
     * The listener hears the user's toggles only; setStatus changes the switch silently.
     */
    public void addSwitch(OnSwitchChange onSwitchChange, boolean checked) {
        this.onSwitchChange = onSwitchChange;
        sw = new Switch(getContext());
        sw.setChecked(checked);
        int[][] states = {{android.R.attr.state_checked}, {}};
        sw.setTrackTintList(new ColorStateList(states,
                new int[]{Color.parseColor("#34c759"), Color.parseColor("#c7c7cc")}));
        sw.setThumbTintList(ColorStateList.valueOf(Color.WHITE));
        sw.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!silent) {
                this.onSwitchChange.onSwitch(this, isChecked);
            }
        });
        addEnd(sw, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Also safe inside the listener: the cancel paths of the settings page undo a toggle from
     * there.
     */
    public void setStatus(boolean checked) {
        silent = true;
        sw.setChecked(checked);
        silent = false;
    }

    public void goneDivider() {
        vDivider.setVisibility(GONE);
    }

    /**
     * Puts v at the end of the row and keeps the label clear of it.
     */
    private void addEnd(View v, int w, int h) {
        int margin = (int) (3.5f * OtherUtils.getWidthScreen(getContext()) / 100);
        v.setId(11);
        LayoutParams params = new LayoutParams(w, h);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_END);
        params.setMargins(0, 0, margin, 0);
        addView(v, params);
        ((LayoutParams) tvName.getLayoutParams()).addRule(START_OF, v.getId());
    }

    public interface OnSwitchChange {
        void onSwitch(ViewItem viewItem, boolean isChecked);
    }
}
