/*
 * Stand-in for the Tapjoy SDK's Tapjoy (com.tapjoy.Tapjoy), an ad and offerwall service: no
 * server, no offers. Plainly:
 *   - connect answers onConnectFailure, unless a test called setConnectResultForTest(true) first;
 *     then onConnectSuccess, and isConnected() is true from then on;
 *   - getCurrencyBalance answers onGetCurrencyBalanceResponse with the currency name and balance a
 *     test set with setCurrencyBalanceForTest ("" and 0 by default);
 *   - trackPurchase keeps nothing; user tags are kept in memory;
 *   - the earned-currency listener hears only what a test sends with earnCurrencyForTest.
 * Every answer is posted to the main looper. Placement content: see TJPlacement.
 */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

public class Tapjoy {
    private static final Set<String> userTags = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static boolean connectResultForTest;
    private static volatile boolean connected;
    private static boolean debugEnabled;
    private static String currencyNameForTest = "";
    private static int currencyBalanceForTest;
    private static TJEarnedCurrencyListener earnedCurrencyListener;

    private Tapjoy() {
    }

    /**
     * The real SDK asks Tapjoy's servers. Here the outcome is the test setting read at this call,
     * so changing that setting afterwards does not affect a connect already made. A failed connect
     * leaves isConnected as it was.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, final TJConnectListener listener) {
        final boolean success = connectResultForTest;
        post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    connected = true;
                    if (listener != null) {
                        listener.onConnectSuccess();
                    }
                } else if (listener != null) {
                    listener.onConnectFailure();
                }
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * This only stores the flag, and nothing here reads it. In the real SDK it turns on debug
     * logging.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /** Play's install referrer is not read here (see the install referrer stand-in). */
    public static void activateInstallReferrerClient(Context context) {
    }

    /**
     * This always answers the response callback, even before a connect. It never calls
     * onGetCurrencyBalanceResponseFailure, which the real SDK uses when the balance cannot be
     * fetched.
     */
    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        final String name = currencyNameForTest;
        final int balance = currencyBalanceForTest;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetCurrencyBalanceResponse(name, balance);
            }
        });
    }

    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
    }

    public static Set<String> getUserTags() {
        synchronized (userTags) {
            return new LinkedHashSet<String>(userTags);
        }
    }

    public static void clearUserTags() {
        userTags.clear();
    }

    public static void addUserTag(String tag) {
        userTags.add(tag);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    /** Test helper: whether the next connect calls succeed. */
    public static void setConnectResultForTest(boolean success) {
        connectResultForTest = success;
    }

    /** Test helper: what getCurrencyBalance answers. */
    public static void setCurrencyBalanceForTest(String currencyName, int balance) {
        currencyNameForTest = currencyName;
        currencyBalanceForTest = balance;
    }

    /** Test helper: tells the earned-currency listener, if any, that currency was earned. */
    public static void earnCurrencyForTest(final String currencyName, final int amount) {
        final TJEarnedCurrencyListener listener = earnedCurrencyListener;
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onEarnedCurrency(currencyName, amount);
            }
        });
    }

    /** Test helper: back to the first state (not connected, nothing kept, no test answers). */
    public static void clear() {
        userTags.clear();
        connectResultForTest = false;
        connected = false;
        debugEnabled = false;
        currencyNameForTest = "";
        currencyBalanceForTest = 0;
        earnedCurrencyListener = null;
        TJPlacement.clearContentForTest();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
