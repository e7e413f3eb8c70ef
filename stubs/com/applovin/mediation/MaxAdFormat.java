/*
 * Stand-in for AppLovin MAX's ad format (com.applovin.mediation.MaxAdFormat): only BANNER, whose
 * adaptive size is the standard 320 x 50 dp banner whatever the screen (no adaptive measuring).
 */
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(320, 50);

    private final int widthDp;
    private final int heightDp;

    private MaxAdFormat(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        return new AppLovinSdkUtils.Size(widthDp, heightDp);
    }
}
