// Stand-in for the Google Play Billing Library, not the real library: only the members this app
// calls. It connects but answers unpaid: no purchases, and a purchase request ends with
// BILLING_UNAVAILABLE at the PurchasesUpdatedListener.
package com.android.billingclient.api;

/**
 * A purchase the store holds. The stand-in never holds one.
 */
public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final int purchaseState;
    private final boolean acknowledged;
    private final String purchaseToken;

    Purchase(int purchaseState, boolean acknowledged, String purchaseToken) {
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
