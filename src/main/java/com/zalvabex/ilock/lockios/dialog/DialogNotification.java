package com.zalvabex.ilock.lockios.dialog;

import android.content.Context;

import com.zalvabex.ilock.lockios.R;

/**
 * Explains the location request before the system prompt. Allow calls onAction; cancel, back or a
 * tap outside call onCancel.
 */
public class DialogNotification extends BaseDialog {

    public DialogNotification(Context context, DialogResult dialogResult) {
        super(context);
        addTitle(R.string.location);
        addContent(R.string.dialog_location);
        addCancelAndAction(R.string.dialog_allow, dialogResult);
        setCard();
    }
}
