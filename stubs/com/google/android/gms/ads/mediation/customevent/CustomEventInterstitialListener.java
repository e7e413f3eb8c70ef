/*
 * Stand-in for Google Mobile Ads' custom-event interstitial listener
 * (com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener): the
 * mediation's side, which a test implements to see what a custom event reports.
 */
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();

    void onAdClicked();
}
