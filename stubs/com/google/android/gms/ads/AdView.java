/*
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView): an empty
 * FrameLayout that loads nothing. Same test conventions as every ad stand-in here:
 * - every one built is listed in CREATED;
 * - calls that are not questions or listener registration are listed in getCalls(): "loadAd",
 *   "destroy" (setAdSize/setAdUnitId are read back with getAdSize/getAdUnitId);
 * - the AdListener the code sets is read back with getAdListener, and nothing calls it but a test
 *   (playing the network).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdView extends FrameLayout {
    /** Test helper: every banner view built, in order. */
    public static final List<AdView> CREATED =
            Collections.synchronizedList(new ArrayList<AdView>());

    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        CREATED.add(this);
    }

    /**
     * A second call replaces the size; the real AdView throws IllegalStateException once a size is
     * set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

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
     * Runs with no size or ad unit id set, where the real loadAd throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        calls.add("loadAd");
    }

    public void destroy() {
        calls.add("destroy");
    }

    /** Test helper: the calls made on this view, in order (see the header). */
    public List<String> getCalls() {
        return calls;
    }
}
