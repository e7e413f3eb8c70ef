/*
 * Stand-in for Audience Network's rewarded video (com.facebook.ads.RewardedVideoAd): loads and
 * shows nothing. Same test conventions as every ad stand-in here:
 * - every one built is listed in CREATED (getPlacementId tells them apart);
 * - calls that are not questions or listener registration are listed in getCalls(): "loadAd",
 *   "show";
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

public class RewardedVideoAd implements Ad {
    /** Test helper: every rewarded video built, in order. */
    public static final List<RewardedVideoAd> CREATED =
            Collections.synchronizedList(new ArrayList<RewardedVideoAd>());

    private final String placementId;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private RewardedVideoAdListener adListener;
    private boolean adLoaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
        CREATED.add(this);
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    /** Test helper: the listener last given to setAdListener. */
    public RewardedVideoAdListener getAdListener() {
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

    /** Test helper: the calls made on this ad, in order (see the header). */
    public List<String> getCalls() {
        return calls;
    }
}
