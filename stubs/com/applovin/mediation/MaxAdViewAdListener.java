/*
 * Stand-in for AppLovin MAX's banner listener (com.applovin.mediation.MaxAdViewAdListener): called
 * only by a test, through MaxAdView.getListener().
 */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
