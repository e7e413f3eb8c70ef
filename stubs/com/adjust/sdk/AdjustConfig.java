/*
 * Stand-in for the Adjust SDK's AdjustConfig (com.adjust.sdk.AdjustConfig): takes the app token,
 * environment, app secret and log level given to it and keeps none of them.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    /**
     * Adjust's AdjustConfig keeps these values; this one drops them.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }
}
