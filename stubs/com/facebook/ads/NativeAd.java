/*
 * Stand-in for Audience Network's native ad (com.facebook.ads.NativeAd): loads nothing. Same test
 * conventions as every ad stand-in here: every one built is listed in CREATED (getPlacementId
 * tells them apart); calls are listed in getCalls() ("loadAd"); isAdLoaded answers what the test
 * last set with setAdLoaded (default false). The code sets no listener on it.
 */
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    /** Test helper: every native ad built, in order. */
    public static final List<NativeAd> CREATED =
            Collections.synchronizedList(new ArrayList<NativeAd>());

    private final String placementId;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private boolean adLoaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
        CREATED.add(this);
    }

    public String getPlacementId() {
        return placementId;
    }

    public void loadAd() {
        calls.add("loadAd");
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /** Test helper: what isAdLoaded answers from now on. */
    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    /** Test helper: the calls made on this ad, in order (see the header). */
    public List<String> getCalls() {
        return calls;
    }
}
