package com.zalvabex.ilock.lockios.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.TextB;

/**
 * Picks the lock screen background: the phone's own wallpaper (status 1) or the wallpaper screen
 * (status 3), where a gallery picture or an own photo is chosen.
 */
public class DialogChangeBg extends BaseDialog {

    public interface ChangeBgResult {
        void onChangeBg(int status);
    }

    public DialogChangeBg(Context context, ChangeBgResult changeBgResult) {
        super(context);
        llMain.addView(style(new TextB(context), R.string.bg, Color.BLACK, 4.6f), LinearLayout.LayoutParams.MATCH_PARENT, w * 15 / 100);

        addDivider();
        addButton(R.string.dialog_bg_phone, false, v -> {
            changeBgResult.onChangeBg(1);
            dismiss();
        });
        addDivider();
        addButton(R.string.dialog_bg_wallpaper, false, v -> {
            changeBgResult.onChangeBg(3);
            dismiss();
        });
        addDivider();
        addButton(R.string.cancel, true, v -> cancel());
        setCard();
    }
}
