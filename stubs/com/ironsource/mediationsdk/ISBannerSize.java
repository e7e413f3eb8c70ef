/*
 * Stand-in for ironSource's banner size (com.ironsource.mediationsdk.ISBannerSize): only the SMART
 * size the code asks for; a plain marker, no measuring.
 */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize SMART = new ISBannerSize();

    private ISBannerSize() {
    }
}
