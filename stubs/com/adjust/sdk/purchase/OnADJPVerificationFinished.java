/*
 * Stand-in for the Adjust purchase SDK's OnADJPVerificationFinished (com.adjust.sdk.purchase):
 * told the outcome of AdjustPurchase.verifyPurchase.
 */
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinished {
    void onVerificationFinished(ADJPVerificationInfo info);
}
