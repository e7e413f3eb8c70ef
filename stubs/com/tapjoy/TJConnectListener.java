/*
 * Stand-in for the Tapjoy SDK's TJConnectListener (com.tapjoy): told how Tapjoy.connect went.
 */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
