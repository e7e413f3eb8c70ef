/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), the 3.x shape
 * that Payments calls. There is no store here and nothing is ever paid for: the connection sets up
 * OK, SKU queries answer only the SkuDetails a test listed (testSetSkuDetails), a billing flow is
 * cancelled by the user unless a test handed in a purchase of that SKU (testAddPurchase), and
 * queryPurchases returns only the purchases a test handed in. Consume and acknowledge answer OK
 * (a consumed purchase is no longer owned). Every answer is posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class BillingClient {
    private static final List<SkuDetails> testSkuDetails = new ArrayList<SkuDetails>();
    private static final List<Purchase> testPurchases = new ArrayList<Purchase>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Test hook: the SKUs the store lists, each as the JSON that SkuDetails(String) parses
     * (productId, type, price, price_amount_micros, price_currency_code). Replaces earlier ones.
     */
    public static void testSetSkuDetails(String... skuDetailsJson) throws JSONException {
        testSkuDetails.clear();
        for (String json : skuDetailsJson) {
            testSkuDetails.add(new SkuDetails(json));
        }
    }

    /** Test hook: a purchase the user makes (and then owns), as Play's purchase JSON and its signature. */
    public static void testAddPurchase(String purchaseJson, String signature) throws JSONException {
        testPurchases.add(new Purchase(purchaseJson, signature));
    }

    /** Test hook: forget the listed SKUs and the handed-in purchases. */
    public static void testReset() {
        testSkuDetails.clear();
        testPurchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (SkuDetails skuDetails : testSkuDetails) {
            if (params.skusList.contains(skuDetails.getSku()) && params.skuType.equals(skuDetails.getType())) {
                found.add(skuDetails);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * Unlike Play, this never shows a purchase screen, and it answers OK with the handed-in
     * purchase again even when the user already owns that in-app SKU, where Play answers
     * ITEM_ALREADY_OWNED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<Purchase>();
        for (Purchase purchase : testPurchases) {
            if (purchase.getSku().equals(params.skuDetails.getSku())) {
                bought.add(purchase);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty()) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<Purchase>();
        for (Purchase purchase : testPurchases) {
            if (skuType.equals(typeOf(purchase.getSku()))) {
                owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(owned);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Iterator<Purchase> it = testPurchases.iterator();
        while (it.hasNext()) {
            if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                it.remove();
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
            }
        });
    }

    /**
     * The purchase is not marked as acknowledged here, so later queryPurchases calls still report
     * isAcknowledged from its handed-in JSON, whereas Play reports true once acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    // A purchase's type is that of the listed SKU with its product id; in-app when none is listed.
    private static String typeOf(String sku) {
        for (SkuDetails skuDetails : testSkuDetails) {
            if (skuDetails.getSku().equals(sku)) {
                return skuDetails.getType();
            }
        }
        return SkuType.INAPP;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike Play Billing 3.x, build does not throw when enablePendingPurchases was never
         * called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}
