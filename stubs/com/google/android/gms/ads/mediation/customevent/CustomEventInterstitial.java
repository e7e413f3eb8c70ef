/*
 * Stand-in for Google Mobile Ads' custom-event interstitial adapter interface
 * (com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial): the app's custom
 * events implement it; with no mediation SDK here, a test builds one and calls
 * requestInterstitialAd / showInterstitial itself.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {
    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener,
            String serverParameter, MediationAdRequest mediationAdRequest,
            Bundle customEventExtras);

    void showInterstitial();

    void onDestroy();

    void onPause();

    void onResume();
}
