/*
 * Stand-in for AppLovin MAX's rewarded listener (com.applovin.mediation.MaxRewardedAdListener):
 * called only by a test, through MaxRewardedAd.getListener().
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
