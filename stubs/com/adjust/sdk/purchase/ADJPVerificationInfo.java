/*
 * Stand-in for the Adjust purchase SDK's ADJPVerificationInfo (com.adjust.sdk.purchase): the
 * verification answer (state, HTTP-like status code, message).
 */
package com.adjust.sdk.purchase;

public class ADJPVerificationInfo {
    private final ADJPVerificationState verificationState;
    private final Integer statusCode;
    private final String message;

    public ADJPVerificationInfo(ADJPVerificationState verificationState, Integer statusCode, String message) {
        this.verificationState = verificationState;
        this.statusCode = statusCode;
        this.message = message;
    }

    public ADJPVerificationState getVerificationState() {
        return verificationState;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
