/*
 * Keeps one TapjoyContent per placement name in a static map. Each one wraps a TJPlacement whose
 * listener reacts to Tapjoy events. A successful request, a reward request or a dismissal asks
 * Tapjoy for the currency balance through CustomCurrencyBalanceListener. A dismissal also requests
 * new content so that the placement can be shown again. showContent stores bucket and puzzle ids,
 * which the listener later passes to its show tracking. updateTapjoyCash writes a coin amount into
 * Flags.
 */
package in.mellavo.word_up;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

public class TapjoyContent {

    /**
     * Created lazily on the first get and never cleared, so each placement name maps to one
     * instance for the process lifetime.
     */
    static HashMap<String,TapjoyContent> contentMap;
    TJPlacement placement;
    String key;
    private String W2E_BUCKET_ID = "";
    private String W2E_PUZZLE_ID = "";
    private String W2E_PLACEMENT_ID = "";

    private TapjoyContent() {
    }

    /**
     * Content is requested as soon as the placement is built.
     */
    private TapjoyContent(Context con, String name) {
        TJPlacementListener listener = new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement place) {
                Log.d("WordTrek","content available succesfull");
                Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
            }

            @Override
            public void onRequestFailure(TJPlacement place, TJError error) {
                Log.d("WordTrek","no content available - failure"+error.toString()+" _ "+place);
                // Failures are tracked with whatever bucket and puzzle ids were set by the most
                // recent showContent, or with empty strings before any show.
                Track.trackCounter("tapjoy", "w2e", "show", "fail", "", W2E_BUCKET_ID, W2E_PUZZLE_ID, "", "");
            }

            @Override
            public void onContentReady(TJPlacement place) {
                Log.d("WordTrek","Tapjoy content ready ");
            }

            @Override
            public void onRewardRequest(TJPlacement place, TJActionRequest request, String itemId, int quantity) {
                Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
            }

            @Override
            public void onPurchaseRequest(TJPlacement place, TJActionRequest request, String productId) {
            }

            @Override
            public void onContentDismiss(TJPlacement place) {
                try {
                    // A dismissed placement has used its content, so a new request is made here
                    // before asking for the balance that the dismissed content may have changed.
                    placement.requestContent();
                    Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onContentShow(TJPlacement place) {
                Track.trackCounter("tapjoy", "w2e", "show", "success", "", W2E_BUCKET_ID, W2E_PUZZLE_ID, "", "");
            }
        };

        placement = new TJPlacement(con,name,listener);
        placement.requestContent();
    }

    /**
     * The stored ids are read by the listener when the show succeeds or a request fails.
     */
    public void showContent(String bucketId, String puzzleId, String placementId) {
        W2E_BUCKET_ID = bucketId;
        W2E_PUZZLE_ID = puzzleId;
        W2E_PLACEMENT_ID = placementId;
        Log.d("WordTrek","showing tapjoy video");
        placement.showContent();
    }

    public void showContent(String bucketId, String puzzleId) {
        W2E_BUCKET_ID = bucketId;
        W2E_PUZZLE_ID = puzzleId;
        Log.d("WordTrek","showing tapjoy content");
        placement.showContent();
    }

    /**
     * The first call for a name builds, caches and requests its content. Later calls return the
     * cached instance and ignore con.
     */
    public static TapjoyContent get(Context con, String placeName) {
        if(contentMap == null) {
            contentMap = new HashMap<>();
        }
        if(!contentMap.containsKey(placeName)) {
            TapjoyContent tContent = new TapjoyContent(con,placeName);
            contentMap.put(placeName,tContent);
            tContent.key = placeName;
            tContent.requestContent();
        }
        return contentMap.get(placeName);
    }

    public void requestContent() {
        // A new request is made only when no content is already available, which avoids repeating
        // a pending request.
        if(!placement.isContentAvailable()) {
            placement.requestContent();
        }
    }

    public boolean isContentReady(){
        return placement.isContentReady();
    }

    public static void checkTapjoyCash() {
        Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
    }

    /**
     * Flags are loaded first so that other saved values are kept when the Tapjoy coin amount is
     * saved under "game".
     */
    public static void updateTapjoyCash(int amount) {
        Flags flags = null;
        try {
            flags = Flags.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        flags.load();
        flags.setTapJoyCoin(amount);
        flags.save("game");
    }



}
