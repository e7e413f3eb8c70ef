/*
 * Exposes static init, consent and stop entry points whose bodies take no action.
 */
package in.mellavo.common.amazon;

import android.app.Activity;

public class PSAmazonAds
{
	public static void init(Activity activity)
	{
	}

	public static void grantConsent()
	{
	}

	public static void stopAds()
	{
	}

}
