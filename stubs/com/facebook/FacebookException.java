/*
 * Stand-in for the Facebook SDK's exception (com.facebook.FacebookException): an unchecked
 * exception carrying a message, handed to FacebookCallback.onError.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }
}
