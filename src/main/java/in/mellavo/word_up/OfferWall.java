/*
 * Holds one shared Tapjoy placement named "offer_wall", created lazily through get. The
 * constructor requests the placement's content right away and registers a listener that logs and
 * shows each earned-currency amount. When the wall is dismissed, it requests content again for the
 * next showing and refreshes the currency balance. A reward request also refreshes the balance.
 */
package in.mellavo.word_up;

import android.content.Context;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import in.mellavo.Util;

public class OfferWall {

    static OfferWall offerWall = null;

    /**
     * Only the context from the first call builds the instance; later callers' contexts are
     * ignored.
     */
    public static OfferWall get(Context context) {
        if(offerWall == null) {
            offerWall = new OfferWall(context);
        }

        return offerWall;
    }

    /**
     * Does not use the singleton, so it works even if get was never called.
     */
    public static void checkVirtualBalance() {
        Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
    }

    /**
     * Assigned after the listener object is built. The listener reaches it through the enclosing
     * instance, and only from the dismiss callback.
     */
    TJPlacement placement;

    private OfferWall(Context context) {
        TJPlacementListener placementListener = new TJPlacementListener() {

                                             @Override
                                             public void onRequestSuccess(TJPlacement tjPlacement) {

                                             }

                                             @Override
                                             public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

                                             }
                                             @Override
                                             public void onContentReady(TJPlacement tjPlacement) {

                                             }


                                             @Override
                                             public void onContentShow(TJPlacement tjPlacement) {

                                             }

                                             @Override
                                             public void onContentDismiss(TJPlacement tjPlacement) {
                                                 // Requests fresh content so the next showing of the
                                                 // wall has it loaded.
                                                 placement.requestContent();
                                                 Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
                                             }

                                             @Override
                                             public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

                                             }

                                             @Override
                                             public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                                                 // A reward may change the balance, so it is fetched
                                                 // again here.
                                                 Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());

                                             }

                                         };

        placement = new TJPlacement(context, "offer_wall", placementListener);
        placement.requestContent();

        // Set inside the private constructor, which get runs only once, so this listener is
        // registered once per process.
        Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
            @Override
            public void onEarnedCurrency(String currencyName, int amount) {
                Util.log("You've just earned " + amount + " " +currencyName);
                Util.showMessage("You've just earned " + amount + " " +currencyName);
            }
        });
    }
}
