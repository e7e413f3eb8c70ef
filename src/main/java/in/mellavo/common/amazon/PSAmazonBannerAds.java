/*
 * Holds static banner bid state, with a slot ID chosen at init by device type; stopAds halts the
 * current request loader if one exists.
 */
package in.mellavo.common.amazon;

import com.amazon.device.ads.DTBAdRequest;

import in.mellavo.Util;

public class PSAmazonBannerAds
{
	private static String bidKeywords = "";
	private static String AMAZON_BANNER_SLOT_ID = "";
	private static int failedBidBannerCallCount = 0;
	private static DTBAdRequest adLoader;
	private static boolean isFirstBanner = true;

	public PSAmazonBannerAds()
	{
	}

	public static void init()
	{

		// The slot ID depends on whether Util reports the device as a tablet.
		if (Util.isTablet())
		{
			AMAZON_BANNER_SLOT_ID = "";
		}
		else
		{
			AMAZON_BANNER_SLOT_ID = "";
		}
	}


	public static void getBids()
	{
	}

	public static void stopAds()
	{
		// adLoader is never assigned in this class, so this check keeps stopAds from throwing.
		if (adLoader != null)
		{
			adLoader.stop();
		}
	}
}
