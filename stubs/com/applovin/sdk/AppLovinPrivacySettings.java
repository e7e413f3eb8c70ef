/*
 * Stand-in for the AppLovin SDK's privacy settings (com.applovin.sdk.AppLovinPrivacySettings):
 * keeps the consent and do-not-sell values the code sets; hasUserConsent and isDoNotSell read them
 * back (false until set). Nothing is sent anywhere.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;
    private static boolean doNotSell;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean isUserConsent, Context context) {
        hasUserConsent = isUserConsent;
    }

    public static boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }

    public static void setDoNotSell(boolean isDoNotSell, Context context) {
        doNotSell = isDoNotSell;
    }

    public static boolean isDoNotSell(Context context) {
        return doNotSell;
    }
}
