package com.zalvabex.ilock.lockios.dialog;

/**
 * One request per access row of the settings page; the host activity opens the matching system
 * screen or permission prompt.
 */
public interface DialogPerResult {
    void onRequestService();

    void onRequestDrawOther();

    void onRequestCamera();

    void onRequestAccessibility();
}
