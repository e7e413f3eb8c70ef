/*
 * Stand-in for the Tapjoy SDK's TJError (com.tapjoy): an error code and message, as public fields.
 */
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "TJError{" + code + ", " + message + "}";
    }
}
