/*
 * Serves as a custom mediation event that loads a banner or an interstitial for the ad unit ID
 * passed as the server parameter, and forwards load results to the mediation listener. init must
 * be called with the game activity first, because banners are built and briefly attached inside
 * that activity's frame layout before being handed over. The interstitial is kept in a field so
 * that showInterstitial can show it after a successful load, and onDestroy releases the latest
 * banner.
 */
package in.mellavo.word_up;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Mediation adapter that loads banners and interstitials with the Google Mobile Ads SDK, using the
 * server parameter as the ad unit ID.
 */
public class AdmobCustomEvent implements CustomEventBanner, CustomEventInterstitial {

    /**
     * Created by each interstitial request, replacing any earlier one; showInterstitial reads it,
     * so a request must come first.
     */
    private InterstitialAd interstitialAd;
    /**
     * Holds only the latest banner, which is the one onDestroy destroys.
     */
    private AdView adView;

    /**
     * Shared by all instances; set by init and used as the host for banner layouts.
     */
    private static Cocos2dxActivity activity;

    public static void init(Cocos2dxActivity a) {
        activity = a;
    }


    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener customEventBannerListener, String serverParameter, final AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {

        // Always a smart banner: the adSize asked for by mediation is not applied.
        AdSize adsize = AdSize.SMART_BANNER;


        // Built on the game's context from AppActivity, not the context passed in.
        adView = new AdView(AppActivity.getContext());
        adView.setAdSize(adsize);

        // The banner is first placed bottom-centred in a new layout inside the game's frame. Each
        // request adds another such layout, which leaves the frame once the banner loads or fails.
        final RelativeLayout layout = new RelativeLayout(activity);
        activity.getmFrameLayout().addView(layout);

        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(adView, adViewParams);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                activity.getmFrameLayout().removeView(layout);
                // Failures are always passed on with code 0, whatever errorCode is.
                customEventBannerListener.onAdFailedToLoad(0);
                Log.d("WordTrek", "admobs ban failed");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                Log.e("WordTrek", "admobs ban custom open");

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                Log.d("WordTrek", "admobs ban custom onAdLoaded");

                // Detach from the temporary layout before handing the view to the mediation listener.
                ViewGroup parent = (ViewGroup) adView.getParent();
                // Android allows a view only one parent, and adding it elsewhere while still
                // attached throws IllegalStateException.
                if (parent != null)
                    parent.removeView(adView);
                activity.getmFrameLayout().removeView(layout);
                customEventBannerListener.onAdLoaded(adView);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();


        // The unit ID must be set before loadAd, and the server parameter is used as it is.
        adView.setAdUnitId(serverParameter);
        adView.loadAd(adRequest);


    }

    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // Unlike the banner, the interstitial uses the context that mediation passes in.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                Log.d("WordTrek", "admob custom inter onInterstitialDismissed");
                // Only close, open, load and failure are forwarded; leaving the application is not
                // reported to the mediation listener.
                customEventInterstitialListener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                Log.d("WordTrek", "admob custom inter onError: " + customEventInterstitialListener.toString());
                // As with banners, the SDK error code is replaced by 0.
                customEventInterstitialListener.onAdFailedToLoad(0);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d("WordTrek", "admob custom inter onAdOpened");
                customEventInterstitialListener.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("WordTrek", "admob custom inter onAdLoaded");
                customEventInterstitialListener.onAdLoaded();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.setAdUnitId(serverParameter);
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        // Only the banner is destroyed; the interstitial has no destroy step here.
        if (adView != null)
            adView.destroy();
    }

    /**
     * Pause and resume are left empty, so the banner is not paused along with the host.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void showInterstitial() {
        // Shows the interstitial from the latest request; mediation is expected to call this after
        // onAdLoaded has been reported.
        interstitialAd.show();
    }
}
