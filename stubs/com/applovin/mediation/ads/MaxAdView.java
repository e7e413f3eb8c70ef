/*
 * Stand-in for AppLovin MAX's MaxAdView (com.applovin.mediation.ads.MaxAdView): a banner view
 * that loads no ads. Like the real one it is a RelativeLayout, so View members such as
 * setBackgroundColor (all in/mellavo/GameSpecific.java calls) work as on any view. The
 * constructor is the one common/max/PSMaxBanners.java uses. Same test conventions as every ad
 * stand-in here:
 * - every one built is listed in CREATED (getAdUnitId tells them apart);
 * - calls that are not questions or listener registration are listed in getCalls():
 *   "setExtraParameter:<key>:<value>", "setPlacement:<name>", "loadAd", "startAutoRefresh",
 *   "stopAutoRefresh", "destroy";
 * - the listeners the code sets are read back with getListener / getRevenueListener, and nothing
 *   calls them but a test (playing the network).
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaxAdView extends RelativeLayout {
    /** Test helper: every banner view built, in order. */
    public static final List<MaxAdView> CREATED =
            Collections.synchronizedList(new ArrayList<MaxAdView>());

    private final String adUnitId;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        CREATED.add(this);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setExtraParameter(String key, String value) {
        calls.add("setExtraParameter:" + key + ":" + value);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** Test helper: the listener last given to setListener. */
    public MaxAdViewAdListener getListener() {
        return listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** Test helper: the listener last given to setRevenueListener. */
    public MaxAdRevenueListener getRevenueListener() {
        return revenueListener;
    }

    public void setPlacement(String placement) {
        calls.add("setPlacement:" + placement);
    }

    public void loadAd() {
        calls.add("loadAd");
    }

    /**
     * Auto-refresh is only recorded, and no refresh state is kept, so nothing reloads on a timer
     * as in MAX.
     */
    public void startAutoRefresh() {
        calls.add("startAutoRefresh");
    }

    public void stopAutoRefresh() {
        calls.add("stopAutoRefresh");
    }

    /**
     * destroy only records the call: the listeners stay set and later calls are still recorded,
     * whereas MAX releases the view.
     */
    public void destroy() {
        calls.add("destroy");
    }

    /** Test helper: the calls made on this view, in order (see the header). */
    public List<String> getCalls() {
        return calls;
    }
}
