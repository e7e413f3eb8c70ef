/*
 * Stand-in for ironSource's Supersonic adapter settings
 * (com.ironsource.adapters.supersonicads.SupersonicConfig): keeps the client-side-callbacks flag
 * the code sets; nothing reads it but a test.
 */
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig CONFIG = new SupersonicConfig();

    private boolean clientSideCallbacks;

    private SupersonicConfig() {
    }

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }

    /** Test helper: the flag last given to setClientSideCallbacks. */
    public boolean getClientSideCallbacks() {
        return clientSideCallbacks;
    }
}
