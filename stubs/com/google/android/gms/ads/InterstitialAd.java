/*
 * Stand-in for Google Mobile Ads' interstitial (com.google.android.gms.ads.InterstitialAd), the
 * pre-v20 shape: loads and shows nothing. Same test conventions as every ad stand-in here:
 * - every one built is listed in CREATED;
 * - calls that are not questions or listener registration are listed in getCalls(): "loadAd",
 *   "show" (setAdUnitId is read back with getAdUnitId);
 * - the AdListener the code sets is read back with getAdListener, and nothing calls it but a test
 *   (playing the network);
 * - isLoaded answers false; loads and shows never change it.
 */
package com.google.android.gms.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterstitialAd {
    /** Test helper: every interstitial built, in order. */
    public static final List<InterstitialAd> CREATED =
            Collections.synchronizedList(new ArrayList<InterstitialAd>());

    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        CREATED.add(this);
    }

    /**
     * A second call replaces the id; the real interstitial throws IllegalStateException.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Runs with no ad unit id set, where the real loadAd throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        calls.add("loadAd");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        calls.add("show");
    }

    /** Test helper: the calls made on this ad, in order (see the header). */
    public List<String> getCalls() {
        return calls;
    }
}
