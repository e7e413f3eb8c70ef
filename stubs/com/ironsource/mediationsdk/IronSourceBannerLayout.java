/*
 * Stand-in for ironSource's banner view (com.ironsource.mediationsdk.IronSourceBannerLayout): an
 * empty FrameLayout that shows nothing. IronSource.createBanner builds it; every one built is
 * listed in CREATED so a test can reach it. The BannerListener the code sets is read back with
 * getBannerListener; a test plays the network by calling its callbacks (IronSource.loadBanner
 * only records the request).
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IronSourceBannerLayout extends FrameLayout {
    /** Test helper: every banner built, in order. */
    public static final List<IronSourceBannerLayout> CREATED =
            Collections.synchronizedList(new ArrayList<IronSourceBannerLayout>());

    private BannerListener bannerListener;

    /**
     * The size is ignored here, while ironSource's banner takes its dimensions from it.
     */
    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        CREATED.add(this);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }
}
