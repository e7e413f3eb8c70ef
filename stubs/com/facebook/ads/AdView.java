/*
 * Stand-in for Audience Network's banner view (com.facebook.ads.AdView): an empty RelativeLayout
 * that loads nothing. Same test conventions as every ad stand-in here:
 * - every one built is listed in CREATED (getPlacementId / getAdSize tell them apart);
 * - calls that are not questions or listener registration are listed in getCalls(): "loadAd",
 *   "destroy";
 * - the AdListener the code sets is read back with getAdListener, and nothing calls it but a test
 *   (playing the network; pass the view itself as the Ad).
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdView extends RelativeLayout implements Ad {
    /** Test helper: every banner view built, in order. */
    public static final List<AdView> CREATED =
            Collections.synchronizedList(new ArrayList<AdView>());

    private final String placementId;
    private final AdSize adSize;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        CREATED.add(this);
    }

    public String getPlacementId() {
        return placementId;
    }

    /** Test helper: the size given to the constructor. */
    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Test helper: the listener last given to setAdListener. */
    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd() {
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
