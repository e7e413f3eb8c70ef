/*
 * Stand-in for the Adjust purchase SDK's AdjustPurchase (com.adjust.sdk.purchase): there is no
 * verification server, so verifyPurchase answers ADJPVerificationStateNotVerified (no status code).
 * The answer is posted to the main looper.
 */
package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;

public class AdjustPurchase {
    private AdjustPurchase() {
    }

    /**
     * The sku, purchase token and developer payload are ignored here; the real SDK sends them to
     * Adjust's server to be checked.
     */
    public static void verifyPurchase(String sku, String purchaseToken, String developerPayload, final OnADJPVerificationFinished callback) {
        final ADJPVerificationInfo answer =
                new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified, null, "no verification server");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVerificationFinished(answer);
            }
        });
    }
}
