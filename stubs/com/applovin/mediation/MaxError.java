/*
 * Stand-in for AppLovin MAX's error (com.applovin.mediation.MaxError): an interface; a test
 * implements it (getMessage and, for the tracked text, toString) to hand to a failure callback.
 */
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
