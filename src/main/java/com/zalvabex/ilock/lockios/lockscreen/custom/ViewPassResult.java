package com.zalvabex.ilock.lockios.lockscreen.custom;

/**
 * Reports from the passcode pad: cancel with no digits entered, or the full entry.
 */
public interface ViewPassResult {
    void onCancel();

    void onResultPass(String pass);
}
