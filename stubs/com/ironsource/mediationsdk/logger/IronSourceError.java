/*
 * Stand-in for ironSource's error (com.ironsource.mediationsdk.logger.IronSourceError): a test
 * builds one with a code and a message to hand to a failure callback. toString gives
 * "errorCode:<code>, errorMessage:<message>".
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
