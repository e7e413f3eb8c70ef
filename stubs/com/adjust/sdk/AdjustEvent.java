/*
 * Stand-in for the Adjust SDK's AdjustEvent (com.adjust.sdk.AdjustEvent): an event token with its
 * partner and callback parameters and optional revenue, all readable so a test can check what
 * Adjust.trackEvent was given.
 */
package com.adjust.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> partnerParameters = new LinkedHashMap<String, String>();
    private final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addPartnerParameter(String key, String value) {
        // Any key and value are stored here, null and empty ones included, unlike Adjust's
        // AdjustEvent, which rejects a null or empty key or value.
        partnerParameters.put(key, value);
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public String getEventToken() {
        return eventToken;
    }

    public Map<String, String> getPartnerParameters() {
        return Collections.unmodifiableMap(partnerParameters);
    }

    public Map<String, String> getCallbackParameters() {
        return Collections.unmodifiableMap(callbackParameters);
    }

    /** The revenue given to setRevenue, or null. */
    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return "AdjustEvent{" + eventToken + ", partner=" + partnerParameters + ", callback=" + callbackParameters
                + (revenue == null ? "" : ", revenue=" + revenue + " " + currency) + "}";
    }
}
