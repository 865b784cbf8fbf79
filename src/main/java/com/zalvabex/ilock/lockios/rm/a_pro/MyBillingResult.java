package com.zalvabex.ilock.lockios.rm.a_pro;

/**
 * Outcome of a MyBilling purchase, always called on the main thread.
 */
public interface MyBillingResult {
    // the store holds the payment as pending
    void onPurchasesProcessing();

    // the purchase is recorded through RmSave.putPay
    void onPurchasesDone();

    void onPurchasesCancel();

    // no store connection, the product was not found or the purchase failed
    void onNotConnect();
}
