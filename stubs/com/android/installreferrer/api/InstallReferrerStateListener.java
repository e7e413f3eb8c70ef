/*
 * Stand-in for the Play Install Referrer library's InstallReferrerStateListener
 * (com.android.installreferrer.api): told how the connection to the referrer service went.
 */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
