/*
 * Stand-in for Google Mobile Ads' custom-event banner listener
 * (com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener): the mediation's
 * side, which a test implements to see what a custom event reports.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();
}
