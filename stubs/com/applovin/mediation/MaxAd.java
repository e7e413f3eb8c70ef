/*
 * Stand-in for AppLovin MAX's loaded ad (com.applovin.mediation.MaxAd): an interface; a test
 * implements it to hand an ad to the listener callbacks (the network's answer).
 */
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getPlacement();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();

    double getRevenue();

    String getAdValue(String key, String defaultValue);
}
