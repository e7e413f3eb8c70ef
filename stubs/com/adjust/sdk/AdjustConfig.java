/*
 * Stand-in for the Adjust SDK's AdjustConfig (com.adjust.sdk.AdjustConfig): holds the app token,
 * environment, app secret and log level given to it; readable for tests.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String appToken;
    private final String environment;
    private long[] appSecret;
    private LogLevel logLevel;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.appSecret = new long[] {secretId, info1, info2, info3, info4};
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    /** The five numbers given to setAppSecret, or null. */
    public long[] getAppSecret() {
        return appSecret == null ? null : appSecret.clone();
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }
}
