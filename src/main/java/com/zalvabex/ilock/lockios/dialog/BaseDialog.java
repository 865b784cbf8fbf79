package com.zalvabex.ilock.lockios.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.TextB;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

/**
 * The dialogs' common look: a white rounded card on a transparent window without title, a bold
 * black title, grey content, #dddddd lines and blue buttons. Every size is a share of the screen
 * width w.
 */
abstract class BaseDialog extends Dialog {

    final int w;
    /** The card; the dialog's views go in top to bottom. */
    final LinearLayout llMain;

    BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w = context.getResources().getDisplayMetrics().widthPixels;

        llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setBackground(OtherUtils.bgIcon(Color.WHITE, w / 25f));
    }

    /**
     * Sets the text, its colour and its size in % of the screen width, centred.
     */
    TextView style(TextView tv, int textRes, int color, float size) {
        tv.setText(textRes);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * size / 100);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * The title, full width, w/20 from the top and the sides.
     */
    void addTitle(int textRes) {
        TextView tvTitle = style(new TextB(getContext()), textRes, Color.BLACK, 4.6f);
        tvTitle.setPadding(w / 20, w / 20, w / 20, 0);
        llMain.addView(tvTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The grey content text, full width, w/50 under the title and w/20 from the sides and bottom.
     */
    TextView addContent(int textRes) {
        TextView tvContent = style(new TextM(getContext()), textRes, Color.parseColor("#555555"), 3.8f);
        tvContent.setPadding(w / 20, w / 50, w / 20, w / 20);
        llMain.addView(tvContent, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return tvContent;
    }

    /**
     * A 1 px line across the card.
     */
    void addDivider() {
        addLine(llMain, -1, 1);
    }

    private void addLine(LinearLayout parent, int width, int height) {
        View line = new View(getContext());
        line.setBackgroundColor(Color.parseColor("#dddddd"));
        parent.addView(line, width, height);
    }

    private TextView button(int textRes, boolean bold, View.OnClickListener listener) {
        TextView tv = bold ? new TextB(getContext()) : new TextM(getContext());
        style(tv, textRes, Color.parseColor("#3478f6"), 4.2f);
        tv.setOnClickListener(listener);
        return tv;
    }

    /**
     * A full-width blue button row w*13/100 high (140 px on a 1080 px screen).
     */
    void addButton(int textRes, boolean bold, View.OnClickListener listener) {
        llMain.addView(button(textRes, bold, listener), LinearLayout.LayoutParams.MATCH_PARENT, w * 13 / 100);
    }

    /**
     * Under a divider, cancel and the bold action side by side, split by a 1 px line. The action
     * calls onAction and closes; cancel, back or a tap outside call onCancel.
     */
    void addCancelAndAction(int actionRes, DialogResult dialogResult) {
        setOnCancelListener(dialog -> dialogResult.onCancel());
        addDivider();
        LinearLayout llButton = new LinearLayout(getContext());
        llMain.addView(llButton, LinearLayout.LayoutParams.MATCH_PARENT, w * 13 / 100);
        llButton.addView(button(R.string.cancel, false, v -> cancel()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        addLine(llButton, 1, -1);
        llButton.addView(button(actionRes, true, v -> {
            dialogResult.onAction();
            dismiss();
        }), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Sets the card as the content: 80% of the screen width, 864 px on a 1080 px screen.
     */
    void setCard() {
        setContentView(llMain, new ViewGroup.LayoutParams(w * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
