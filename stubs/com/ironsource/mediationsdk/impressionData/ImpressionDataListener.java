/*
 * Stand-in for ironSource's impression listener
 * (com.ironsource.mediationsdk.impressionData.ImpressionDataListener): called only by a test.
 */
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
