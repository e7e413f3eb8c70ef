/*
 * Stand-in for the Play Install Referrer library's ReferrerDetails
 * (com.android.installreferrer.api): the referrer string and its two timestamps. Tests make one
 * with the public constructor and hand it to InstallReferrerClient.setReferrerForTest.
 */
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String installReferrer;
    private final long referrerClickTimestampSeconds;
    private final long installBeginTimestampSeconds;

    /**
     * Tests build the real ReferrerDetails from the library's Bundle, not from these three values.
     */
    public ReferrerDetails(String installReferrer, long referrerClickTimestampSeconds, long installBeginTimestampSeconds) {
        this.installReferrer = installReferrer;
        this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
        this.installBeginTimestampSeconds = installBeginTimestampSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return referrerClickTimestampSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginTimestampSeconds;
    }
}
