/*
 * Stand-in for Audience Network's banner size (com.facebook.ads.AdSize): the two banner heights
 * the code picks from; a test tells them apart by identity or getHeight().
 */
package com.facebook.ads;

/**
 * Lacks getWidth and the SDK's other sizes, such as RECTANGLE_HEIGHT_250.
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
