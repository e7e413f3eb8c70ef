/*
 * Receives Tapjoy currency balance callbacks: a successful reply logs the balance and passes it to
 * TapjoyContent.updateTapjoyCash, and a failure is only logged.
 */
package in.mellavo.word_up;

import android.util.Log;

import com.tapjoy.TJGetCurrencyBalanceListener;

import in.mellavo.Util;

class CustomCurrencyBalanceListener implements TJGetCurrencyBalanceListener {

	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
		Log.i("WordTrek", "callback currency");
		Util.log("received " + currencyName + " total amount = " + balance);
		TapjoyContent.updateTapjoyCash(balance);
	}



	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		Log.i("WordTrek", "error " + error);
	}
}
