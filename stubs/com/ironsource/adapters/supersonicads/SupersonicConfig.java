/*
 * Stand-in for ironSource's Supersonic adapter settings
 * (com.ironsource.adapters.supersonicads.SupersonicConfig): takes the client-side-callbacks flag
 * the code sets and keeps nothing.
 */
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig CONFIG = new SupersonicConfig();

    private SupersonicConfig() {
    }

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
    }
}
