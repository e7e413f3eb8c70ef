/*
 * Stand-in for AppLovin MAX's interstitial (com.applovin.mediation.ads.MaxInterstitialAd): no
 * network, nothing is loaded or shown. Same test conventions as every ad stand-in here:
 * - every one built is listed in CREATED (getAdUnitId tells them apart);
 * - calls that are not questions or listener registration are listed in getCalls(): "loadAd",
 *   "showAd:<placement>";
 * - the listeners the code sets are read back with getListener / getRevenueListener, and nothing
 *   calls them but a test (playing the network);
 * - isReady answers what the test last set with setReady (default false); loads and shows never
 *   change it.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaxInterstitialAd {
    /** Test helper: every interstitial built, in order. */
    public static final List<MaxInterstitialAd> CREATED =
            Collections.synchronizedList(new ArrayList<MaxInterstitialAd>());

    private final String adUnitId;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        CREATED.add(this);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Test helper: the listener last given to setListener. */
    public MaxAdListener getListener() {
        return listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** Test helper: the listener last given to setRevenueListener. */
    public MaxAdRevenueListener getRevenueListener() {
        return revenueListener;
    }

    public void loadAd() {
        calls.add("loadAd");
    }

    public boolean isReady() {
        return ready;
    }

    /** Test helper: what isReady answers from now on. */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * In MAX a shown interstitial is spent, so isReady turns false until the next load; here
     * isReady stays as the test set it.
     */
    public void showAd(String placement) {
        calls.add("showAd:" + placement);
    }

    /** Test helper: the calls made on this ad, in order (see the header). */
    public List<String> getCalls() {
        return calls;
    }
}
