package com.zalvabex.ilock.lockios.rm.a_pro;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalvabex.ilock.lockios.rm.utils.RmSave;

import java.util.Collections;
import java.util.List;

/**
 * The one-time premium purchase through the billing library. A purchase made through makePurchase,
 * or one the store already holds when the client connects, is recorded with RmSave.putPay.
 */
public class MyBilling implements PurchasesUpdatedListener {

    private final Activity activity;
    private final BillingClient billingClient;
    // hears a purchase the store already holds, found on connecting; may be null
    private final MyBillingResult restoreResult;
    // the running makePurchase request
    private MyBillingResult billingResult;

    public MyBilling(Activity activity, MyBillingResult restoreResult) {
        this.activity = activity;
        this.restoreResult = restoreResult;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        connect(this::queryPurchases);
    }

    private void connect(Runnable onConnected) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) onConnected.run();
                else notConnect();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next makePurchase connects again.
            }
        });
    }

    // The store's answers may come on a background thread; results go out on the main thread.
    private void notConnect() {
        if (billingResult != null) activity.runOnUiThread(billingResult::onNotConnect);
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        handlePurchases(purchases, restoreResult);
                });
    }

    /**
     * Connects if needed, looks the product up and opens the store's purchase screen. The outcome
     * reaches billingResult on the main thread.
     */
    public void makePurchase(String productId, MyBillingResult billingResult) {
        this.billingResult = billingResult;
        if (billingClient.isReady()) queryProduct(productId);
        else connect(() -> queryProduct(productId));
    }

    private void queryProduct(String productId) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP).build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (result, productDetailsList) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                notConnect();
                return;
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetailsList.get(0)).build()))
                    .build();
            // The purchase screen is started from the main thread; its outcome reaches
            // onPurchasesUpdated.
            activity.runOnUiThread(() -> billingClient.launchBillingFlow(activity, flowParams));
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases, billingResult);
        } else if (billingResult != null) {
            if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // bought before, on this account
                RmSave.putPay(activity, true);
                billingResult.onPurchasesDone();
            } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                billingResult.onPurchasesCancel();
            } else {
                billingResult.onNotConnect();
            }
        }
    }

    private void handlePurchases(List<Purchase> purchases, MyBillingResult result) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // The store refunds a purchase that is not acknowledged within three days.
                if (!purchase.isAcknowledged())
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), ackResult -> {
                    });
                RmSave.putPay(activity, true);
                if (result != null) activity.runOnUiThread(result::onPurchasesDone);
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING && result != null) {
                activity.runOnUiThread(result::onPurchasesProcessing);
            }
        }
    }

    public void onDestroy() {
        billingClient.endConnection();
    }
}
