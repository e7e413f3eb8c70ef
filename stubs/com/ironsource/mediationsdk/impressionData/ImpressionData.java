/*
 * Stand-in for ironSource's impression-level revenue data
 * (com.ironsource.mediationsdk.impressionData.ImpressionData): a test builds one from a JSONObject
 * and hands it to the ImpressionDataListener the code added. Each getter reads the key of its own
 * name ("instanceId", "instanceName", "segmentName", "adNetwork", "auctionId", "adUnit",
 * "precision", "encryptedCPM", "revenue"); a missing key gives null. getAllData returns the
 * JSONObject given.
 */
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject allData;

    public ImpressionData(JSONObject allData) {
        this.allData = allData;
    }

    private String text(String key) {
        return allData.has(key) && !allData.isNull(key) ? allData.optString(key) : null;
    }

    public String getInstanceId() {
        return text("instanceId");
    }

    public String getInstanceName() {
        return text("instanceName");
    }

    public String getSegmentName() {
        return text("segmentName");
    }

    public String getAdNetwork() {
        return text("adNetwork");
    }

    public String getAuctionId() {
        return text("auctionId");
    }

    public String getAdUnit() {
        return text("adUnit");
    }

    public String getPrecision() {
        return text("precision");
    }

    public String getEncryptedCPM() {
        return text("encryptedCPM");
    }

    public Double getRevenue() {
        if (!allData.has("revenue") || allData.isNull("revenue")) {
            return null;
        }
        return allData.optDouble("revenue");
    }

    public JSONObject getAllData() {
        return allData;
    }
}
