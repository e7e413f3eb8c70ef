/*
 * Stand-in for Google Mobile Ads' custom-event banner adapter interface
 * (com.google.android.gms.ads.mediation.customevent.CustomEventBanner): the app's custom events
 * implement it; with no mediation SDK here, a test builds one and calls requestBannerAd itself.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
    void requestBannerAd(Context context, CustomEventBannerListener listener,
            String serverParameter, AdSize size, MediationAdRequest mediationAdRequest,
            Bundle customEventExtras);

    void onDestroy();

    void onPause();

    void onResume();
}
