// Stand-in for the Google Play Billing Library, not the real library: only the members this app
// calls. It connects but answers unpaid: no purchases, and a purchase request ends with
// BILLING_UNAVAILABLE at the PurchasesUpdatedListener.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
