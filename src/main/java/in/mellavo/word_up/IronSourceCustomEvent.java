/*
 * Serves banner and interstitial ads from the Facebook Audience Network SDK to Google Mobile Ads
 * mediation as a custom event. Each request method builds a Facebook ad object for the given
 * placement id and stores it in a field. It then wires that object's listener to forward load,
 * failure and click events to the mediation listener, plus open and close events for
 * interstitials, and starts loading. showInterstitial plays the interstitial stored by the last
 * requestInterstitialAd call, and onDestroy releases whichever ad objects have been created.
 */
package in.mellavo.word_up;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import in.mellavo.Util;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class IronSourceCustomEvent implements CustomEventBanner, CustomEventInterstitial {

    private static Cocos2dxActivity activity;
    private AdView adView;
    private InterstitialAd interstitialAd;

    public static void init(Cocos2dxActivity activity) {
        IronSourceCustomEvent.activity = activity;
    }

    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener customEventBannerListener,
                                String placementId, AdSize size, MediationAdRequest request, Bundle bundle) {

        // Util.isTablet picks the banner height: 90 on tablets and 50 otherwise. The AdSize passed
        // in by mediation is not consulted.
        adView = new AdView(AppActivity.getContext(), placementId, Util.isTablet(context)
                ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Every Facebook error reaches mediation as code 0, so the AdError details are not
                // passed on.
                customEventBannerListener.onAdFailedToLoad(0);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // An Android view can have only one parent, and mediation adds the returned view
                // to its own container. The view is detached first so that adding it again does
                // not throw IllegalStateException when an earlier load left it attached.
                View parent = (View)adView.getParent();
                if(parent != null) {
                    ((ViewGroup)parent).removeView(adView);
                }

                customEventBannerListener.onAdLoaded(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                customEventBannerListener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        adView.loadAd();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

        // Either field can be null when its request method has not run on this instance, so each
        // one is checked separately.
        if(interstitialAd != null)
            interstitialAd.destroy();

        if(adView != null)
            adView.destroy();
    }

    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener customEventInterstitialListener,
                                      String placementId, MediationAdRequest request, Bundle bundle) {

        // Each request replaces the stored interstitial, so showInterstitial shows the most
        // recently requested one.
        interstitialAd = new InterstitialAd(AppActivity.getContext(), placementId);

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                customEventInterstitialListener.onAdOpened();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                customEventInterstitialListener.onAdClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                customEventInterstitialListener.onAdFailedToLoad(0);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                customEventInterstitialListener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                customEventInterstitialListener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }

    @Override
    public void showInterstitial() {
        interstitialAd.show();
    }
}
