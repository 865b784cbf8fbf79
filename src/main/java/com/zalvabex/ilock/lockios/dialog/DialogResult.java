package com.zalvabex.ilock.lockios.dialog;

/**
 * Answer of a yes/no dialog: onAction for the main button, onCancel when the user declines.
 */
public interface DialogResult {
    void onAction();

    void onCancel();
}
