/*
 * Stand-in for Audience Network's interstitial (com.facebook.ads.InterstitialAd): loads and shows
 * nothing. Same test conventions as every ad stand-in here:
 * - every one built is listed in CREATED (getPlacementId tells them apart);
 * - calls that are not questions or listener registration are listed in getCalls(): "loadAd",
 *   "show", "destroy";
 * - the listener the code sets is read back with getAdListener, and nothing calls it but a test
 *   (playing the network; pass the ad itself as the Ad);
 * - isAdLoaded answers what the test last set with setAdLoaded (default false); loads and shows
 *   never change it. show() answers the same value.
 */
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterstitialAd implements Ad {
    /** Test helper: every interstitial built, in order. */
    public static final List<InterstitialAd> CREATED =
            Collections.synchronizedList(new ArrayList<InterstitialAd>());

    private final String placementId;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private InterstitialAdListener adListener;
    private boolean adLoaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
        CREATED.add(this);
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /** Test helper: the listener last given to setAdListener. */
    public InterstitialAdListener getAdListener() {
        return adListener;
    }

    public void loadAd() {
        calls.add("loadAd");
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /** Test helper: what isAdLoaded (and show) answers from now on. */
    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    public boolean show() {
        calls.add("show");
        return adLoaded;
    }

    public void destroy() {
        calls.add("destroy");
    }

    /** Test helper: the calls made on this ad, in order (see the header). */
    public List<String> getCalls() {
        return calls;
    }
}
