/*
 * Stand-in for AppLovin MAX's rewarded ad (com.applovin.mediation.ads.MaxRewardedAd): no network,
 * nothing is loaded or shown. getInstance gives one ad per ad unit id, kept in CREATED (clearing
 * CREATED forgets them). Same test conventions as every ad stand-in here: calls that are not
 * questions or listener registration are listed in getCalls() ("loadAd", "showAd:<placement>");
 * the listeners the code sets are read back with getListener / getRevenueListener and called only
 * by a test; isReady answers what the test last set with setReady (default false).
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaxRewardedAd {
    /** Test helper: every rewarded ad built, in order; getInstance looks here first. */
    public static final List<MaxRewardedAd> CREATED =
            Collections.synchronizedList(new ArrayList<MaxRewardedAd>());

    private final String adUnitId;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        synchronized (CREATED) {
            for (MaxRewardedAd ad : CREATED) {
                if (ad.adUnitId.equals(adUnitId)) {
                    return ad;
                }
            }
            MaxRewardedAd ad = new MaxRewardedAd(adUnitId);
            CREATED.add(ad);
            return ad;
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    /** Test helper: the listener last given to setListener. */
    public MaxRewardedAdListener getListener() {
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
     * In MAX a shown rewarded ad is spent, so isReady turns false until the next load; here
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
