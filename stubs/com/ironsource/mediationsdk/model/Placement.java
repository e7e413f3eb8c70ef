/*
 * Stand-in for ironSource's placement (com.ironsource.mediationsdk.model.Placement): a test builds
 * one with the placement name and reward amount to hand to a rewarded-video callback.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;
    private final int rewardAmount;

    public Placement(String placementName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return placementName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
