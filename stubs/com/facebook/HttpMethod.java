/*
 * Stand-in for the Facebook SDK's Graph API method enum (com.facebook.HttpMethod).
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
