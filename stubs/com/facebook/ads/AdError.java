/*
 * Stand-in for Audience Network's error (com.facebook.ads.AdError): a test builds one with a code
 * and a message to hand to onError. toString gives "AdError <code>: <message>".
 */
package com.facebook.ads;

/**
 * Keeps the code but offers no getErrorCode, which the SDK's AdError has.
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "AdError " + errorCode + ": " + errorMessage;
    }
}
