/*
 * Stand-in for the Tapjoy SDK's TJEarnedCurrencyListener (com.tapjoy): told when the user earned
 * currency (here only when a test calls Tapjoy.earnCurrencyForTest).
 */
package com.tapjoy;

public interface TJEarnedCurrencyListener {
    void onEarnedCurrency(String currencyName, int amount);
}
