/*
 * Stand-in for Google Mobile Ads' ad listener (com.google.android.gms.ads.AdListener), the pre-v20
 * shape (onAdFailedToLoad(int), onAdLeftApplication): every callback does nothing unless
 * overridden. Only a test calls it, through the ad's getAdListener().
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
