/*
 * Stand-in for the Adjust SDK's Adjust (com.adjust.sdk.Adjust): a tracking service, so nothing is
 * sent. What the app tracks is kept in memory for tests to read: TRACKED_EVENTS (trackEvent),
 * TRACKED_AD_REVENUES (trackAdRevenue(AdjustAdRevenue)), TRACKED_AD_REVENUE_PAYLOADS
 * (trackAdRevenue(source, json), as source -> payload), and the config given to onCreate
 * (getConfigForTest). Events are kept whether or not onCreate ran.
 * getAdid answers null: Adjust's server assigns that id, and there is none.
 */
package com.adjust.sdk;

import android.net.Uri;

import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Adjust {
    public static final List<AdjustEvent> TRACKED_EVENTS = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    public static final List<AdjustAdRevenue> TRACKED_AD_REVENUES = Collections.synchronizedList(new ArrayList<AdjustAdRevenue>());
    public static final List<Map.Entry<String, JSONObject>> TRACKED_AD_REVENUE_PAYLOADS = Collections.synchronizedList(new ArrayList<Map.Entry<String, JSONObject>>());

    private static AdjustConfig config;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        // Only the config is kept here; Adjust's onCreate starts the SDK with it.
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        TRACKED_EVENTS.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        TRACKED_AD_REVENUES.add(adRevenue);
    }

    public static void trackAdRevenue(String source, JSONObject payload) {
        TRACKED_AD_REVENUE_PAYLOADS.add(new AbstractMap.SimpleImmutableEntry<String, JSONObject>(source, payload));
    }

    public static void appWillOpenUrl(Uri url) {
    }

    public static String getAdid() {
        return null;
    }

    /** Test helper: the config given to onCreate, or null if it was not called. */
    public static AdjustConfig getConfigForTest() {
        return config;
    }

    /** Test helper: forgets everything tracked and the config. */
    public static void clear() {
        TRACKED_EVENTS.clear();
        TRACKED_AD_REVENUES.clear();
        TRACKED_AD_REVENUE_PAYLOADS.clear();
        config = null;
    }
}
