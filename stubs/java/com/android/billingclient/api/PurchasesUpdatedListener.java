// Stand-in for the Google Play Billing Library, not the real library: only the members this app
// calls. It connects but answers unpaid: no purchases, and a purchase request ends with
// BILLING_UNAVAILABLE at the PurchasesUpdatedListener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    // purchases is null when the request failed
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
