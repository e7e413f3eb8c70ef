/*
 * Stand-in for AppLovin MAX's revenue listener (com.applovin.mediation.MaxAdRevenueListener):
 * called only by a test, through the ad object's getRevenueListener().
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
