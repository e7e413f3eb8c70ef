/*
 * Stand-in for the AppLovin SDK's configuration (com.applovin.sdk.AppLovinSdkConfiguration): only
 * handed to SdkInitializationListener.onSdkInitialized; it holds nothing.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
