/*
 * Stand-in for Audience Network's interstitial listener (com.facebook.ads.InterstitialAdListener):
 * called only by a test, through InterstitialAd.getAdListener().
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
