/*
 * Stand-in for ironSource's logger (com.ironsource.mediationsdk.logger.IronSourceLogger): only the
 * nested IronSourceTag type that LogListener.onLog takes (one value, API, for a test to
 * pass). Nothing logs here.
 */
package com.ironsource.mediationsdk.logger;

public abstract class IronSourceLogger {
    public enum IronSourceTag { API }
}
