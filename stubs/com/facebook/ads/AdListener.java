/*
 * Stand-in for Audience Network's ad listener (com.facebook.ads.AdListener): called only by a
 * test, through the ad's getAdListener().
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
