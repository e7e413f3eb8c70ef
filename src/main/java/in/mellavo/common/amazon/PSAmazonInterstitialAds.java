/*
 * Keeps static interstitial bid state: init stores the Activity, getBids replaces the request
 * loader with one sized for interstitials and clears the keywords, and stopAds halts the latest
 * loader.
 */
package in.mellavo.common.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;

import in.mellavo.Track;

public class PSAmazonInterstitialAds
{

	private static String bidKeywords = "";
	private static Activity activity;
	private static DTBAdRequest adLoader;

	public static void init(Activity activity)
	{
		PSAmazonInterstitialAds.activity = activity;
	}

	public static void getBids()
	{
		// Each call replaces the previous loader, so stopAds only reaches the newest one.
		adLoader = new DTBAdRequest();
		adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(""));
		bidKeywords = "";
		Log.e("WordTrek", "mopub log: amazon log: getting new bids for amazon interstitial and cleared previous keywords");
		Track.trackCounter("debug", "amazon_bid", "interstitial", "bid_request", "", "", "", "", "");
	}

	public static void stopAds()
	{
		// Guards the case where getBids has not yet run.
		if (adLoader != null)
		{
			adLoader.stop();
		}
	}
}
