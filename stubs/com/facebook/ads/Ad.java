/*
 * Stand-in for Audience Network's ad type (com.facebook.ads.Ad): the type the listener callbacks
 * carry; AdView, InterstitialAd, RewardedVideoAd and NativeAd are Ads, so a test passes the ad
 * object itself.
 */
package com.facebook.ads;

public interface Ad {
}
