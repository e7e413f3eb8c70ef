/*
 * Stand-in for Amazon Publisher Services' ad size (com.amazon.device.ads.DTBAdSize): holds the
 * slot UUID it was made with; only the interstitial kind the code builds.
 */
package com.amazon.device.ads;

public class DTBAdSize {
    private final String slotUUID;

    DTBAdSize(String slotUUID) {
        this.slotUUID = slotUUID;
    }

    public String getSlotUUID() {
        return slotUUID;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(slotUUID);
        }
    }
}
