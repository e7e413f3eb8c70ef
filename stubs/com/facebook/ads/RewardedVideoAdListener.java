/*
 * Stand-in for Audience Network's rewarded-video listener
 * (com.facebook.ads.RewardedVideoAdListener): called only by a test, through
 * RewardedVideoAd.getAdListener().
 */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
