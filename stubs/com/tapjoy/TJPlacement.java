/*
 * Stand-in for the Tapjoy SDK's TJPlacement (com.tapjoy.TJPlacement): a named ad/offerwall
 * placement with no server behind it. Content is never available unless a test says so:
 *   - requestContent answers onRequestFailure(placement, TJError) while Tapjoy is not connected or
 *     no test called setContentAvailableForTest(name, true); otherwise onRequestSuccess, then
 *     onContentReady, and isContentAvailable()/isContentReady() turn true;
 *   - showContent on ready content answers onContentShow, then onContentDismiss at once (no screen
 *     is shown), and the content is used up; on content that is not ready it does nothing.
 * Every answer is posted to the main looper.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TJPlacement {
    private static final Set<String> availableForTest = Collections.synchronizedSet(new HashSet<String>());

    private final String name;
    private final TJPlacementListener listener;
    private volatile boolean contentAvailable;
    private volatile boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /**
     * Here onRequestSuccess and onContentReady come back to back in one posted task. With the real
     * SDK, onContentReady comes separately, once the content is ready to show.
     */
    public void requestContent() {
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.isConnected()) {
                    fail("Tapjoy is not connected");
                } else if (!availableForTest.contains(name)) {
                    fail("No content available for placement " + name);
                } else {
                    contentAvailable = true;
                    contentReady = true;
                    if (listener != null) {
                        listener.onRequestSuccess(TJPlacement.this);
                        listener.onContentReady(TJPlacement.this);
                    }
                }
            }
        });
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        contentAvailable = false;
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onContentShow(TJPlacement.this);
                    listener.onContentDismiss(TJPlacement.this);
                }
            }
        });
    }

    private void fail(String message) {
        contentAvailable = false;
        contentReady = false;
        if (listener != null) {
            listener.onRequestFailure(this, new TJError(0, message));
        }
    }

    /** Test helper: whether requests for the named placement find content. */
    public static void setContentAvailableForTest(String placementName, boolean available) {
        if (available) {
            availableForTest.add(placementName);
        } else {
            availableForTest.remove(placementName);
        }
    }

    static void clearContentForTest() {
        availableForTest.clear();
    }
}
