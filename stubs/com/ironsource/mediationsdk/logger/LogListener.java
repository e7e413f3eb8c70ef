/*
 * Stand-in for ironSource's log listener (com.ironsource.mediationsdk.logger.LogListener): the SDK
 * stand-in never logs, so only a test calls it.
 */
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
