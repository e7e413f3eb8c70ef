/*
 * Stand-in for AppLovin MAX's reward (com.applovin.mediation.MaxReward): an interface the code only
 * passes along; a test implements it for onUserRewarded.
 */
package com.applovin.mediation;

public interface MaxReward {
}
