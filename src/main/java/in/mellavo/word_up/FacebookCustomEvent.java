/*
 * Bridges Google Mobile Ads custom-event mediation to the Facebook Audience Network SDK: banners
 * and interstitials are loaded from the placement ID passed as the server parameter, and SDK
 * callbacks are relayed to the mediation listeners. A banner is briefly attached to the game's
 * Cocos2d-x frame layout while it loads, then handed to the mediation listener with no parent. The
 * static activity must be set through init before any banner request, because the holder layout is
 * built from it. The banner and interstitial are kept in fields so onDestroy can release them.
 */
package in.mellavo.word_up;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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

public class FacebookCustomEvent implements CustomEventBanner, CustomEventInterstitial{
    private AdView adView; //banner
    /**
     * Static because mediation creates this adapter itself and has no way to pass the game
     * activity in; init must run before requestBannerAd.
     */
    private static Cocos2dxActivity activity;

    public static void init(Cocos2dxActivity a){
        activity = a;
    }

    @Override
    public void requestBannerAd(final Context context,
                                final CustomEventBannerListener customEventBannerListener,
                                final String serverParameter,
                                AdSize adSize, MediationAdRequest mediationAdRequest,
                                Bundle customEventExtras) {
        // The size depends only on whether the device is a tablet; the adSize argument from
        // mediation is not read.
        com.facebook.ads.AdSize bannerSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;

        // Tablets get the taller banner
        if (Util.isTablet(context)) {
            bannerSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        }

        // Built with the game's own context from AppActivity rather than the context argument.
        adView = new com.facebook.ads.AdView(AppActivity.getContext(), serverParameter, bannerSize);

        // While it loads, the banner sits in a new bottom-centred layout inside the game's frame
        // layout, which leaves the frame once the banner loads or fails.
        final RelativeLayout rl = new RelativeLayout(activity);
        activity.getmFrameLayout().addView(rl);
        RelativeLayout.LayoutParams lp  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        rl.addView(adView, lp);

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("WordTrek", "FB custom onError: " + adError);
                // The holder layout is removed on failure as well, so a failed request leaves no
                // empty layout in the game's frame.
                activity.getmFrameLayout().removeView(rl);
                // The SDK error is only logged; mediation always receives error code 0.
                customEventBannerListener.onAdFailedToLoad(0);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("WordTrek", "FB custom onAdLoaded");
                // The view must be detached from its holder before it is passed on, because
                // Android throws IllegalStateException when a view that already has a parent is
                // added to another container.
                ViewGroup parentView = (ViewGroup) adView.getParent();
                if (parentView != null) {
                    parentView.removeView(adView);
                }
                activity.getmFrameLayout().removeView(rl);
                customEventBannerListener.onAdLoaded(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("WordTrek", "FB custom onAdClicked");
                customEventBannerListener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }

    @Override
    public void onDestroy() {
        // Either ad can be null if this instance only served one kind of request.
        if(interstitialAd != null)
            interstitialAd.destroy();
        if(adView != null)
            adView.destroy();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private InterstitialAd interstitialAd;
    @Override
    public void requestInterstitialAd(Context context,
                                      final CustomEventInterstitialListener customEventInterstitialListener,
                                      String serverParameter, MediationAdRequest mediationAdRequest,
                                      Bundle bundle) {

        interstitialAd = new InterstitialAd(AppActivity.getContext(), serverParameter);

        // Each SDK event maps to one mediation callback: displayed to opened, dismissed to closed,
        // error to failed with code 0, loaded and clicked to the same names.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d("WordTrek", "FB custom inter onAdClicked");
                customEventInterstitialListener.onAdOpened();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.d("WordTrek", "FB custom inter onInterstitialDismissed");
                customEventInterstitialListener.onAdClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("WordTrek", "FB custom inter onError: " + adError);
                customEventInterstitialListener.onAdFailedToLoad(0);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("WordTrek", "FB custom inter onAdLoaded");
                customEventInterstitialListener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("WordTrek", "FB custom inter onAdClicked");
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
        // Requires an earlier requestInterstitialAd on this same instance, since that is where
        // interstitialAd is created.
        interstitialAd.show();
    }
}
