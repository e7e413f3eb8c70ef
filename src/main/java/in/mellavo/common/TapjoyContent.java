/*
 * Caches one Tapjoy placement wrapper per content name in a static map. The wrapper is created,
 * and content is requested, the first time get is called with that name. Each wrapper's listener
 * asks for content again after a dismissal. It also queries the currency balance through
 * CustomCurrencyBalanceListener after a successful request, a dismissal or a reward request.
 * showContent calls the placement directly, without checking readiness itself.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

public class TapjoyContent {
    String key;
    /**
     * Created on the first get call. The keys are content names and the values are the wrappers
     * built for them.
     */
    static HashMap<String, TapjoyContent> contentMap;
    TJPlacement placement;

    private TapjoyContent(){}

    public void showContent(){
        Log.d("WordTrek", "showing tapjoy content");
        // There is no readiness check here; isContentReady is the separate query for that.
        placement.showContent();
    }

    public static TapjoyContent get(Context context, String contentName){
        if(contentMap == null)
            contentMap = new HashMap<>();

        if(!contentMap.containsKey(contentName) )
        {
            TapjoyContent tjContent = new TapjoyContent(context, contentName);
            contentMap.put(contentName, tjContent);
            // The key is set after construction, because the constructor does not store the name.
            tjContent.key = contentName;
            // The constructor has already sent one request. This call sends another unless content
            // is already available.
            tjContent.requestContent();
        }

        return contentMap.get(contentName);
    }

    public void requestContent(){
        // A request is skipped when the placement already has content available.
        if(!placement.isContentAvailable()) {
            placement.requestContent();
        }
    }

    public boolean isContentReady(){
        return placement.isContentReady();
    }

    public static void checkTapjoyCash(){
        Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
    }

    private TapjoyContent(Context context, String contentName){
        TJPlacementListener placementListener = new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {
                Log.d("WordTrek", "content available succesfull");
                TapjoyContent.checkTapjoyCash();

            }


            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                Log.d("WordTrek", "no content available - failure");

            }

            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                Log.d("WordTrek", "Tapjoy content ready ");
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                try
                {
                    // This uses the outer instance's placement field, which is assigned right
                    // after this listener is built. Exceptions are sent to Analytics instead of
                    // being thrown back into the SDK callback.
                    placement.requestContent();
                    Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());

                } catch (Exception ex) {
                    Analytics.logException(ex);
                }
            }
            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                // A reward request only triggers a balance query here; no reward is handled in
                // this class.
                TapjoyContent.checkTapjoyCash();
            }
            @Override
            public void onClick(TJPlacement tjPlacement) {
                Log.i("WordTrek", "Tapjoy element clicked");
            }

            @Override
            public void onPurchaseRequest(TJPlacement t, TJActionRequest r, String p){}

        };

        placement = new TJPlacement(context, contentName, placementListener);
        placement.requestContent();
    }
}
