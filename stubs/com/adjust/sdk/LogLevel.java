/*
 * Stand-in for the Adjust SDK's LogLevel (com.adjust.sdk.LogLevel): only the level the app sets.
 */
package com.adjust.sdk;

public enum LogLevel {
    ERROR
}
