/*
 * Handles Tapjoy's currency-balance answer: a success logs the currency and amount and passes the
 * balance to Ads.updateTapjoyCash, while a failure is only logged.
 */
package in.mellavo.common;

import android.util.Log;

import com.tapjoy.TJGetCurrencyBalanceListener;

class CustomCurrencyBalanceListener implements TJGetCurrencyBalanceListener {
    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        Log.i("WordTrek", "callback currency");
        Log.i("WordTrek", "received " + currencyName + " total amount = " + balance);
        Ads.updateTapjoyCash(balance);
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String error) {
        Log.i("WordTrek", "error " + error);
    }
}
