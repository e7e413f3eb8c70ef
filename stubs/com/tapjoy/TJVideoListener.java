/*
 * Stand-in for the Tapjoy SDK's TJVideoListener (com.tapjoy): video playback callbacks. No video
 * plays here; a test can reach the registered listener with Tapjoy.getVideoListenerForTest().
 */
package com.tapjoy;

public interface TJVideoListener {
    void onVideoStart();

    void onVideoError(int statusCode);

    void onVideoComplete();
}
