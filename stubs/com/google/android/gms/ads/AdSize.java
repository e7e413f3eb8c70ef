/*
 * Stand-in for Google Mobile Ads' ad size (com.google.android.gms.ads.AdSize): only SMART_BANNER,
 * a plain marker.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
