/*
 * Wraps the Play Billing client for in-app packages and subscriptions. It builds a package
 * catalogue from GameSpecific's colon-separated declarations, fills in store prices once billing
 * connects, launches purchases, and grants and consumes them. A purchase goes from startPurchase
 * through the update listener into handlePurchase; consumeItem then queries owned purchases and
 * consumes one, and the consume listener passes it to consumeFinish, which grants it once per
 * token and calls consumeItem again until none remain. All state is static and shared across these
 * callbacks, and get() must run after setActivity to build the singleton, connect billing and
 * restore the saved token, purchase and signature records. The store-screen methods forward
 * package listings and coin updates to the Flutter module.
 */
package in.mellavo.common.payments;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the Adjust verification callback, so the singleton from get() can be passed as the
 * listener for verification results.
 */
public class Payments implements OnADJPVerificationFinished {
    /**
     * Keys of each package record in PACKAGES and PACKAGES_LOCALE; getLocaleInfo reads them back
     * in a fixed order.
     */
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String QTY = "qty";
    private static final String PRICE_NUMERIC = "priceNumeric";
    private static final String REGIONAL_PRICE_NUMERIC = "regionalPriceNumeric";
    private static final String PRICE = "price";
    private static final String TOKEN = "token";
    private static final String VARIANT = "variant";
    /**
     * TYPE value given to every subscription entry, which also gets qty 1 and variant 0.
     */
    private static final int PKG_TYPE_SUB = 10;

    /**
     * Must be set before get(); the billing client is built on it and UI-thread work is posted to
     * it.
     */
    private static Activity activity;
    /**
     * Set in the constructor; its isNewPurchaseFlowEnabled result decides whether the grant is
     * sent in handlePurchase (value 1) or in consumeFinish.
     */
    private static Game game = null;
    private static Payments payments = null;
    private static BillingClient billingClient;
    /**
     * Set only after the billing connection reports OK; consumeItem and tryToConsume do nothing
     * until then.
     */
    private static boolean billingSetupOk = false;
    /**
     * purchaseComplete true with purchaseGranted false means a paid purchase is not yet granted,
     * the only state in which attemptConsumeItem schedules a retry. purchaseGranted starts true,
     * so no retry is scheduled before any purchase.
     */
    private static boolean purchaseComplete = false;
    private static boolean purchaseGranted = true;
    /**
     * Set in startPurchase; when true, handlePurchase takes the subscription branch, which
     * acknowledges instead of consuming.
     */
    private static boolean subscriptionPurchaseFlowStarted = false;

    /**
     * Makes handlePaymentFailCallback pass "piggy" to the game.
     */
    private static boolean piggyPurchaseFlowStarted = false;

    /**
     * currency is the reporting currency for analytics. localCurrency is overwritten with the
     * store's currency code for each returned SKU and drives covertToRegionalCurrency.
     */
    public static String currency = "USD";
    public static String localCurrency = "USD";
    /**
     * Maps a purchase token to true once granted and is checked so a token is granted only once.
     * It is saved together with the two lists below.
     */
    private static JSONObject userPurchases = new JSONObject();
    /**
     * Becomes true after the first successful SKU detail query; until then getLocaleInfo returns
     * an empty string.
     */
    public static boolean didQueryInventoryFinish = false;

    /**
     * Lets consumeListener, which only receives a token, get back the Purchase it consumed; filled
     * before every consumeAsync call.
     */
    private static final Map<String, Purchase> tokenToPurchaseMap = new HashMap<String, Purchase>();

    /**
     * Parallel arrays: index i of purchaseList holds a purchase's original JSON and index i of
     * signatureList its signature. updatePurchaseList keeps at most one pair per productId, and
     * the ITEM_ALREADY_OWNED path rebuilds a Purchase from them.
     */
    private static JSONArray purchaseList = new JSONArray();
    private static JSONArray signatureList = new JSONArray();


    /**
     * SKU to store details from the detail queries; startPurchase cannot launch a flow for a SKU
     * missing here.
     */
    private static final Map<String, SkuDetails> mSkuDetailsMap = new HashMap<String, SkuDetails>();

    private static String pkgTypeStr = "";
    /**
     * Context of the purchase in progress, written by startPurchase and read by the listeners and
     * tracking calls. The update listener only handles purchases whose SKU equals curPkgSku.
     */
    private static String curPkgSku = "";
    private static String curPuzzle = "";
    /**
     * Set just before the verification request, so onVerificationFinished can report the order id
     * when the result arrives.
     */
    private static String purchaseOrderId = "";

    /**
     * PACKAGES holds the declared defaults and serves lookups of qty, type and price.
     * PACKAGES_LOCALE starts as a separate copy of each record and receives store prices, so the
     * defaults stay unchanged.
     */
    private static final HashMap<String, JSONObject> PACKAGES = new HashMap<String, JSONObject>();
    private static final HashMap<String, JSONObject> PACKAGES_LOCALE = new HashMap<String, JSONObject>();

    // Callback when a consume operation finishes
    private static ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // On OK, the consumed purchase is verified through Adjust when enabled, removed from
            // the stored purchase lists, saved, and passed on to be granted. On failure it only
            // asks for a delayed retry, which attemptConsumeItem skips unless a purchase is paid
            // but not yet granted.
            int resultSuc = billingResult.getResponseCode();
            Log.i("WordTrek","Purchase consume res:"+resultSuc);
            final Purchase purchase = tokenToPurchaseMap.get(purchaseToken);
            // Tokens not registered in tokenToPurchaseMap are ignored, because the grant needs the
            // full Purchase.
            if (purchase == null) return;
            if (resultSuc == BillingClient.BillingResponseCode.OK)
            {
                if(GameSpecific.isAdjustPurchaseVerificationEnabled()) {
                    try {
                        purchaseOrderId = purchase.getOrderId();
                        // The singleton is the listener, so the result comes back through
                        // onVerificationFinished.
                        AdjustPurchase.verifyPurchase(purchase.getSku(), purchase.getPurchaseToken(), purchase.getDeveloperPayload(), get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A consumed purchase no longer needs recovering, so its stored JSON and signature
                // are removed before saving.
                updatePurchaseList(purchase.getSku());
                payments.save();
                Track.trackCounter("debug","store_check","con_finish",purchase.getSku(),"success","",curPuzzle,"1","");
                verifyFromServer(purchase);
            }
            else
            {
                Track.trackCounter("debug","store_check","con_finish",purchase.getSku(),"fail","",curPuzzle,"1","");
                attemptConsumeItem();
                Track.trackCounter("debug","inventory","fail","consume","","",curPuzzle,"1","");
                Log.i("WordTrek","Failure in consuming product:"+resultSuc+"; "+billingResult.getDebugMessage());
            }
        }
    };

    /**
     * Receives results of launchBillingFlow. A cancellation reports failure, other error codes
     * that arrive with no purchases do nothing, and purchases are handled only for the SKU the
     * current flow started.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.i("WordTrek", "Payment flow purchase code " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                handlePaymentFailCallback();
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", "" + billingResult.getResponseCode(), "" + billingResult.getResponseCode(), curPuzzle, "1", "");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Marks the purchase as paid but ungranted, so a failed consume from here can
                // schedule a retry.
                purchaseComplete = true;
                purchaseGranted = false;
                Log.i("WordTrek", "Payment flow purchase code for already owned "+purchaseList+" "+signatureList);
                try {
                    // Walks both stored lists in step and stops at the shorter one; the first
                    // entry for curPkgSku whose signature checks out is consumed, and the grant
                    // then follows through consumeListener.
                    int i = 0;
                    while (i < purchaseList.length() && i < signatureList.length()) {
                        JSONObject object = new JSONObject(purchaseList.get(i) + "");
                        if (object.getString("productId").equals(curPkgSku)
                                && verifyValidSignature(purchaseList.get(i) + "", signatureList.get(i) + "")) {
                            // The Purchase is rebuilt from the stored JSON and signature, then
                            // registered by token so consumeListener can find it.
                            Purchase purchase = new Purchase(purchaseList.get(i) + "", signatureList.get(i) + "");
                            tokenToPurchaseMap.put(purchase.getPurchaseToken(), purchase);

                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            billingClient.consumeAsync(consumeParams, consumeListener);
                            Util.showMessage("Something went wrong. Please try again.");
                            break;
                        }
                        i++;
                    }
                } catch (Exception e) {
                    Log.i("WordTrek", "Payment flow already owned exception: "+e.toString());
                    consumeItem();
                    Analytics.logException(e);
                }
                // The flow still ends with a failure callback, even when a stored purchase was
                // sent for consumption.
                Log.i("WordTrek","Purchase failed"+purchases+" Response Code:"+billingResult.getResponseCode());
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", "" + billingResult.getResponseCode(), "" + billingResult.getResponseCode(), curPuzzle, "1", "");
                handlePaymentFailCallback();
            }
            else if (purchases != null) {
                // Purchases for other SKUs are skipped here; queryPurchases, which looks at every
                // declared SKU, can still pick them up.
                for (Purchase p : purchases) {
                    if (curPkgSku.equals(p.getSku())) {
                        handlePurchase(p, billingResult);
                    }
                }
            }
        }
    };

    public static void setActivity(Activity act) {
        activity = act;
    }

    /**
     * Builds the singleton lazily. The constructor needs activity for the billing client, and
     * load() then replaces the static token, purchase and signature records with the saved ones.
     * Throws if setActivity has not been called.
     */
    public static Payments get() throws Exception {
        // Empty call ensures we do a one time loading of object.
        if (activity == null) {
            throw new Exception("Payments activity must be initialized before asking for Payments object.");
        }
        if (payments == null) {
            payments = new Payments();
            payments.load();
        }
        return payments;
    }

    /**
     * Returns false and keeps the empty defaults when nothing is saved yet. A missing key after
     * earlier ones leaves those earlier fields already replaced.
     */
    private boolean load() {
        try {
            String paymentsData = GameSpecific.loadFromLocalStorage("wf_native_payments.json");
            JSONObject paymentsInfo = new JSONObject(paymentsData);
            userPurchases = paymentsInfo.getJSONObject("userPurchases");
            purchaseList = paymentsInfo.getJSONArray("purchaseList");
            signatureList = paymentsInfo.getJSONArray("signatureList");
            return true;
        } catch (Exception e) {
            Log.i("WordTrek", "No data for payments yet.");
            return false;
        }
    }

    /**
     * Writes all three records as one JSON object to the same file load() reads; failures are
     * logged and reported as false.
     */
    public boolean save() {
        try {
            JSONObject paymentsInfo = new JSONObject();
            paymentsInfo.put("userPurchases", userPurchases);
            paymentsInfo.put("purchaseList", purchaseList);
            paymentsInfo.put("signatureList", signatureList);
            GameSpecific.saveToLocalStorage("wf_native_payments.json", paymentsInfo.toString());
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * Serialises PACKAGES_LOCALE as name:type:qty:price:priceNumeric:variant:regionalPriceNumeric
     * entries, each ending with a semicolon, in HashMap order. The name is the key with the
     * package prefix's length cut from the front. A parse error stops the loop and returns the
     * entries built so far.
     */
    public static String getLocaleInfo()
    {
        Log.i("WordTrek","Getting pricing locale info");
        String res = "";
        if (!didQueryInventoryFinish){
            return res;
        }
        try{
            Set<String> skuKeys = PACKAGES_LOCALE.keySet();
            for (String pkg: skuKeys)
            {
                JSONObject pkgJson = PACKAGES_LOCALE.get(pkg);
                String pkgName = pkg.substring("in.mellavo.word_up.".length());
                int pkgType = pkgJson.getInt(TYPE);
                int qty = pkgJson.getInt(QTY);
                float priceNumeric = (float)pkgJson.getDouble(PRICE_NUMERIC);
                float regionalPriceNumeric = (float) pkgJson.getDouble(REGIONAL_PRICE_NUMERIC);
                String price = pkgJson.getString(PRICE);
                int variant = pkgJson.getInt(VARIANT);
                // For a record from suffix "a" with type 2, qty 3, price "USD 4.5" and variant 1
                // and no store data yet, this appends a:2:3:USD 4.5:4.5:1:4.5;.
                res+= pkgName+":"+pkgType+":"+qty+":"+price+":"+priceNumeric+":"+variant+":"+regionalPriceNumeric+";";
            }
        } catch (Exception e)
        {
            Analytics.logException(e);
            Log.i("WordTrek","Exception while getting locale info");
        }
        return res;
    }

    /**
     * Passes the locale string, which is empty until the store price query has finished, to
     * GameSpecific and returns the resulting JSON.
     */
    public static String getCashPackages()
    {
        String allPackages = getLocaleInfo();
        JSONObject cashPackages = GameSpecific.sanitizeForCashPackages(allPackages);
        return cashPackages.toString();
    }

    /**
     * Asks the store for details of the given SKUs for one type. Results are kept for launching
     * flows and copied into PACKAGES_LOCALE; a failed query leaves the declared default prices in
     * place.
     */
    private static void initializeSKUDetails(List<String> skuList, String skuType) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                            // Process the result.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                try {
                                    String pkg = skuDetails.getSku();
                                    JSONObject pkgInfo = PACKAGES_LOCALE.get(pkg);
                                    // Divides micros by one million, so 990000 micros gives 0.99.
                                    // A SKU absent from PACKAGES_LOCALE makes the put below throw,
                                    // and that is only logged.
                                    BigDecimal regionalPriceNumeric = new BigDecimal(skuDetails.getPriceAmountMicros() / 1000000f);
                                    // Swaps the "Rs." text for a single currency symbol character
                                    // and non-breaking spaces for plain spaces before storing the
                                    // display price.
                                    String priceInfo = skuDetails.getPrice().replace("Rs.", "\u20B9").replace("\u00A0", " ");
                                    pkgInfo.put(PRICE, priceInfo);
                                    pkgInfo.put(REGIONAL_PRICE_NUMERIC, regionalPriceNumeric.floatValue());
                                    localCurrency = skuDetails.getPriceCurrencyCode();
                                    PACKAGES_LOCALE.put(pkg, pkgInfo);
                                    Log.i("WordTrek", "Inventory: "+pkg+";"+priceInfo);
                                } catch (Exception e) {
                                    Analytics.logException(e);
                                }
                            }
                            // Set by whichever of the two type queries succeeds first, so
                            // getLocaleInfo may run before the other type's prices arrive.
                            didQueryInventoryFinish = true;
                        }
                        else
                        {
                            Track.trackCounter("debug", "inventory", "fail", "query", "","",curPuzzle,"1","");
                            return;
                        }

                    }
                });
    }
    /**
     * Builds both package maps from GameSpecific's declarations, then connects billing. A
     * malformed declaration stops the parsing loop and leaves later packages undeclared, but the
     * billing connection is still attempted.
     */
    private Payments()
    {
        try
        {
            for (String s : GameSpecific.pkgInfo)
            {
                String[] info = s.split(":");
                JSONObject pkgJson = new JSONObject();
                // Declarations read suffix:variant:type:qty:price:currency; "a:1:2:3:4.5:USD"
                // gives name prefix plus "a", variant 1, type 2, qty 3, price numeric 4.5 and
                // display price "USD 4.5". Fewer than six fields throws. The local currency hides
                // the static field of the same name.
                String variant = info[1], type = info[2], qty = info[3], priceNumeric = info[4], currency = info[5];
                String pkgName = "in.mellavo.word_up."+info[0];
                pkgJson.put(NAME, pkgName);
                pkgJson.put(TYPE, Integer.parseInt(type));
                pkgJson.put(QTY, Integer.parseInt(qty));
                pkgJson.put(PRICE_NUMERIC, Float.parseFloat(priceNumeric));
                pkgJson.put(PRICE, currency + " " + priceNumeric);
                pkgJson.put(REGIONAL_PRICE_NUMERIC,Float.parseFloat(priceNumeric));
                pkgJson.put(VARIANT, Integer.parseInt(variant));
                PACKAGES.put(pkgName, pkgJson);
                // The copy goes through toString, so store prices written to the locale record
                // never reach PACKAGES.
                PACKAGES_LOCALE.put(pkgName,new JSONObject(pkgJson.toString()));
            }

            for (String s : GameSpecific.subscriptionsInfo)
            {
                String[] info = s.split(":");
                JSONObject pkgJson = new JSONObject();
                // Subscriptions are declared as name:price:currency and keep their name as given,
                // without the package prefix.
                String pkgName = info[0], type = "" + PKG_TYPE_SUB, qty = "1", priceNumeric = info[1], currency = info[2];
                pkgJson.put(NAME, pkgName);
                pkgJson.put(TYPE, Integer.parseInt(type));
                pkgJson.put(QTY, Integer.parseInt(qty));
                pkgJson.put(PRICE_NUMERIC, Float.parseFloat(priceNumeric));
                pkgJson.put(PRICE, currency + " " + priceNumeric);
                pkgJson.put(REGIONAL_PRICE_NUMERIC,Float.parseFloat(priceNumeric));
                pkgJson.put(VARIANT, 0);
                PACKAGES.put(pkgName, pkgJson);
                PACKAGES_LOCALE.put(pkgName, new JSONObject(pkgJson.toString()));
            }
            // game must be set before any purchase is handled, because handlePurchase and
            // consumeFinish call it.
            if(!Game.isContextSet()) Game.setContext(activity);
            game = Game.get();
        } catch (Exception e)
        {
            Log.i("WordTrek","Exception with pkg declaration");
            Analytics.logException(e);
        }

        try {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            // Both queries receive every declared SKU; each returns details only for SKUs of its
            // own type.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<String> skuList = new ArrayList<>(PACKAGES.keySet());
                        Log.i("WordTrek", "Payment Sku list:"+skuList);
                        initializeSKUDetails(skuList, BillingClient.SkuType.INAPP);
                        initializeSKUDetails(skuList, BillingClient.SkuType.SUBS);
                        // Set once the queries are issued, without waiting for their answers.
                        billingSetupOk = true;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (Exception e)
        {
            Log.i("WordTrek","Payment connection exception: "+e.toString());
            Analytics.logException(e);
        }


    }

    /**
     * Tells the game a purchase failed and tags piggy flows.
     */
    private static void handlePaymentFailCallback() {
        String msg = "";
        if (piggyPurchaseFlowStarted) {
            msg = "piggy";
        }
        GameSpecific.handlePurchaseFailCallback(msg);
    }

    /**
     * Records the purchase context, then launches the billing flow on the UI thread. An undeclared
     * SKU fails at once; a SKU without store details fails inside the runnable. purchaseBegin is
     * logged right after the runnable is posted, before the flow starts and whether or not it
     * launches.
     */
    public static void startPurchase(final String sku, final String pkgTypeS, final String curPuz) {
        Log.i("WordTrek", "Payment Attempting to purchase:"+sku);
        pkgTypeStr = pkgTypeS;
        curPuzzle = curPuz;
        curPkgSku = sku;
        try {
            JSONObject pkgInfo = (JSONObject)PACKAGES.get(sku);
            if (pkgInfo == null) {
                handlePaymentFailCallback();
                return;
            }
            int qty = pkgInfo.getInt(QTY);
            int pkgType = pkgInfo.getInt(TYPE);
            Log.i("WordTrek","Payment Attempting to purchase:"+qty+"; "+sku);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Only a plain purchase clears both flags. The subscription and piggy
                        // branches set their own flag and leave the other as it was.
                        if (pkgTypeS.equals("subscription")) {
                              subscriptionPurchaseFlowStarted = true;
                        } else if (curPkgSku.contains("piggy")) {
                              piggyPurchaseFlowStarted = true;
                        } else {
                            piggyPurchaseFlowStarted = false;
                            subscriptionPurchaseFlowStarted = false;
                        }
                        SkuDetails skuDetails = mSkuDetailsMap.get(sku);
                        if (skuDetails == null) {
                            handlePaymentFailCallback();
                            return;
                        }
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();

                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    } catch (Exception e) {
                        Log.d("WordTrek","Payment Failure in purchase attempt"+e.toString());
                        Analytics.logException(e);
                    }
                }
            });
            Analytics.purchaseBegin(getNumericPrice(sku),currency,sku,""+pkgType,sku);
        } catch (Exception e)
        {
            Analytics.logException(e);
            Log.d("WordTrek","Payment Failure in purchase attempt"+e.toString());
        }
    }
    /**
     * Subscriptions are acknowledged rather than consumed, so they stay owned.
     */
    private static void acknowledgeSubsPurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                billingResult.getResponseCode();
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Processes one updated purchase for the current SKU, and a signature mismatch reports failure
     * first. Subscription flows only acknowledge and track. For consumables under the new purchase
     * flow, the grant is sent here, keyed by token, before consumption; otherwise consumeFinish
     * grants after the consume succeeds. Either way consumeItem then consumes the purchase.
     */
    private static void handlePurchase(Purchase purchase, BillingResult result) {
        int responseCode = result.getResponseCode();
        final boolean resultFailure = (responseCode != BillingClient.BillingResponseCode.OK);
        Log.i("WordTrek","Purchase result:"+result+";"+resultFailure);
        if (purchase == null) {
            handlePaymentFailCallback();
            return;
        }

        final String purchasedSku = purchase.getSku();
        Log.i("WordTrek", "Purchase result pkg info: "+purchasedSku);
        boolean verifiedFromServer = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());

        if(!verifiedFromServer)
        {
            handlePaymentFailCallback();
            return;
        }
        // If subscription purchase
        if (subscriptionPurchaseFlowStarted) {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Track.trackCounter("store", pkgTypeStr, "purchase", "success", "" + responseCode, "" + result.getResponseCode(), curPuzzle, "1", "");
                if (purchase.getSku().contains("subscription") && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    acknowledgeSubsPurchase(purchase);
                }
            } else {
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", "" + responseCode, "" + result.getResponseCode(), curPuzzle, "1", "");
            }
            return;
        }

        Log.i("WordTrek", "Payment handle purchase "+resultFailure+" "+responseCode);
        if (!resultFailure) {
            // Marks the purchase paid but ungranted; the new-flow branch below flips both flags
            // once it grants.
            purchaseComplete = true;
            purchaseGranted = false;
            int qty = getQty(purchasedSku);
            // A qty of 0 means the SKU is not in PACKAGES, and that is treated as a failed
            // purchase.
            if (qty != 0)
            {
                Track.trackCounter("store", pkgTypeStr, "purchase", "success", "" + responseCode, "" + result.getResponseCode(), curPuzzle, "1", "");
                Log.i("WordTrek", "Purchase success callback received.");
                Analytics.syncFirebaseEvent("WordTrek_purchase", "success");
                String token = "";
                try {
                    token = purchase.getPurchaseToken();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                try {
                    // With value 1 the game is told at once; userPurchases stops a token that was
                    // already granted from being sent again.
                    if(game.isNewPurchaseFlowEnabled() == 1) {
                        purchaseGranted = true;
                        purchaseComplete = false;
                        if (!userPurchases.has(token)) {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("name", purchasedSku);
                                obj.put("token", token);
                                GameSpecific.sendPurchaseCallback(obj.toString());  // send callback only for consumable or first time non consumable purchase.
                                Log.i("WordTrek","Store-screen package info  Request Send"+purchasedSku);
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                        }
                        // purchaseGranted is true here, so the token is recorded and consumeFinish
                        // later finds it already granted and skips the callback.
                        savePurchaseInfo(token);
                    }
                    // Queries owned purchases and consumes one; the grant path resumes in
                    // consumeListener.
                    consumeItem();
                } catch (Exception e) {
                    consumeItem();
                    Analytics.logException(e);
                }
                try {
                    // Replaces any earlier record for this SKU with the new JSON and signature, so
                    // the ITEM_ALREADY_OWNED path can rebuild it if consumption does not finish.
                    updatePurchaseList(purchase.getSku());
                    signatureList.put(purchase.getSignature());
                    purchaseList.put(purchase.getOriginalJson());
                    payments.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.i("WordTrek", "Purchase failed");
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", "" + responseCode, "" + result.getResponseCode(), curPuzzle, "1", "");
            }
        }
    }

    /**
     * Returns the first purchase whose SKU matches, or null.
     */
    private static Purchase getPurchaseFromPurchaseList(String sku, List<Purchase> purchaseList) {
        Purchase purchase = null;
        for (Purchase p : purchaseList) {
            if (sku.equals(p.getSku())) {
                purchase = p;
                break;
            }
        }
        return purchase;
    }

    /**
     * Fetches owned in-app purchases and adds subscriptions only when the in-app list exists.
     * Subscriptions are acknowledged if needed and reported to the game. The first verified
     * consumable is sent for consumption and the loop stops there, so each call handles one
     * consumable, and consumeFinish calls consumeItem again until none remain.
     */
    private static void queryPurchases() {
        Purchase.PurchasesResult purchaseResultInApp = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchasesList = purchaseResultInApp.getPurchasesList();
        if (purchasesList != null) {
            Purchase.PurchasesResult purchaseResultSubs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> subsPurchasesList = purchaseResultSubs.getPurchasesList();
            if (subsPurchasesList != null) {
                purchasesList.addAll(subsPurchasesList);
            }
        }
        // no purchase list returned
        if(purchasesList == null) {
            handlePaymentFailCallback();
            return;
        }
        Log.i("WordTrek","Inventory purchase is not null "+purchasesList);
        boolean purchaseFound = false;
        boolean subscriptionFound = false;
        if(billingSetupOk) {
            Set<String> skuKeys = PACKAGES.keySet();
            for (String sku : skuKeys) {
                int qty = getQty(sku);
                Purchase p = getPurchaseFromPurchaseList(sku, purchasesList);
                if(p == null) continue;
                // Pending or otherwise incomplete purchases are left untouched.
                if(p.getPurchaseState() != Purchase.PurchaseState.PURCHASED){
                    Track.trackCounter("debug", "store_check", "rec_inv", sku, "fail", "",curPuzzle,"1","");
                    continue;
                }
                if (sku.contains("subscription")) {
                    if (!p.isAcknowledged()) {
                        acknowledgeSubsPurchase(p);
                    }
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("productId",sku);
                        obj.put("orderId",p.getOrderId());
                        obj.put("purchaseToken",p.getPurchaseToken());
                        Track.trackCounter("debug", "subscription_active", sku, p.getOrderId(), "", "", curPuzzle, "1", "");
                        GameSpecific.sendPurchaseSubscriptionCallback(obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    subscriptionFound = true;
                    continue;
                } else {
                    boolean verifiedFromServer = verifyValidSignature(p.getOriginalJson(), p.getSignature());
                    if(verifiedFromServer)
                    {
                        Track.trackCounter("debug", "store_check", "rec_inv", sku, "success", "",curPuzzle,"1","");
                        Track.trackCounter("debug","inventory","consume",qty+"","","",curPuzzle,"1","");
                        Log.i("WordTrek","Attempting to consume asynchronously:"+p.getSku());
                        tokenToPurchaseMap.put(p.getPurchaseToken(), p);

                        ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                            .setPurchaseToken(p.getPurchaseToken())
                            .build();

                        billingClient.consumeAsync(consumeParams, consumeListener);
                        purchaseFound = true;

                    }
                    else
                    {
                        Track.trackCounter("debug", "store_check", "server_verify", sku, "fail", "",curPuzzle,"1","");
                    }
                    // Reached whether or not the signature checked out, so later SKUs wait for the
                    // next call.
                    break;
                }
            }
        }
        else
        {
            Track.trackCounter("debug", "inventory", "fail", "query", "","",curPuzzle,"1","");
            Log.i("WordTrek", "Failure in querying inventory");
            attemptConsumeItem();
            return;
        }
        // Sent on every call that met no active subscription, including calls that stopped at a
        // consumable before reaching any subscription SKU.
        if (!subscriptionFound) {
            String msg = "";
            GameSpecific.sendSubscriptionMissingCallback(msg);
        }
        if (purchaseFound) {
            return;
        }
    }


    /**
     * getPkgType, getNumericPrice and getQty read the declared defaults from PACKAGES and return 0
     * for an unknown SKU or an unreadable field.
     */
    private static int getPkgType(String pkgId)
    {
        int pkgType = 0;
        JSONObject pkgInfo = (JSONObject)PACKAGES.get(pkgId);
        if (pkgInfo != null)
        {
            try {
                pkgType = pkgInfo.getInt(TYPE);
            } catch (Exception e)
            {
                Analytics.logException(e);
            }
        }
        return pkgType;
    }

    private static float getNumericPrice(String pkgId)
    {
        float pkgPrice = 0;
        JSONObject pkgInfo = (JSONObject)PACKAGES.get(pkgId);
        if (pkgInfo != null)
        {
            try {
                pkgPrice = (float)pkgInfo.getDouble(PRICE_NUMERIC);
            } catch (Exception e)
            {
                Analytics.logException(e);
            }
        }
        return pkgPrice;
    }

    private static int getQty(String pkgId)
    {
        int itemQty = 0;
        JSONObject pkgInfo = (JSONObject)PACKAGES.get(pkgId);
        if (pkgInfo != null)
        {
            try {
                itemQty = pkgInfo.getInt(QTY);
            } catch (Exception e)
            {
                Analytics.logException(e);
            }
        }
        return itemQty;
    }

    public static void selectItemToPurchase(String itemToPurchaseIndex) {
    }

    /**
     * Synchronized so overlapping callers run the purchase query one at a time; does nothing
     * before billing setup succeeds.
     */
    private static synchronized void consumeItem()
    {
        if (!billingSetupOk) {
            Log.i("WordTrek","Billing setup not ok when attempting to consume item.");
            return;
        }
        Log.i("WordTrek", "Attempting to consume item:"+Util.getCurrentTimestampMs());
        try {
            Track.trackCounter("debug", "store_check", "no_pending_txn", "", "", "",curPuzzle,"1","");
            queryPurchases();
        } catch (Exception e){
            Analytics.logException(e);
            Log.d("WordTrek","Failed to consume item:"+e.getMessage());
        }
        Log.i("WordTrek", "Consume item method done:"+Util.getCurrentTimestampMs());
    }

    /**
     * Public entry that reruns the consume pass once the singleton exists, billing is ready and
     * Util.initJSComplete is set; the work is posted to the UI thread.
     */
    public static void tryToConsume()
    {
        if (payments == null || !billingSetupOk || !Util.initJSComplete) return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                consumeItem();
            }
        });
    }

    /**
     * Retries consumption after 2000 ms, but only while a purchase is paid and not yet granted.
     * The timer fires on its own thread, so the call is posted back to the UI thread.
     */
    private static void attemptConsumeItem() {
        if (!purchaseComplete || purchaseGranted) {
            Log.d("WordTrek","Unable to schedule "+purchaseComplete+","+purchaseGranted); return; }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    Log.i("WordTrek","attempt consume item");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            consumeItem();
                        }
                    });
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
        };

        int delay = 2000;
        new Timer().schedule(task, delay);
    }

    /**
     * Rebuilds both arrays without entries whose productId equals pkgSku, keeping the pairs
     * aligned. Entries beyond the shorter array are dropped, and a parse error leaves the original
     * arrays unchanged.
     */
    private static void updatePurchaseList(String pkgSku) {
        try {
            JSONArray tempPurchaseList = new JSONArray();
            JSONArray tempSignatureList = new JSONArray();
            for (int i = 0; i < purchaseList.length() && i < signatureList.length(); i++) {
                JSONObject object = new JSONObject(purchaseList.get(i) + "");
                if (!pkgSku.equals(object.getString("productId"))) {
                    tempPurchaseList.put(purchaseList.get(i));
                    tempSignatureList.put(signatureList.get(i));
                }
            }
            purchaseList = tempPurchaseList;
            signatureList = tempSignatureList;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Records the token only while purchaseGranted is true, so a grant that failed in
     * consumeFinish stays unmarked and can be granted again.
     */
    private static void savePurchaseInfo(String token)
    {
        try {
            if (purchaseGranted) {
                userPurchases.put(token, true);
                payments.save();
            }
        } catch (Exception e)
        {
            Analytics.logException(e);
        }
    }

    /**
     * Any exception from the check counts as an invalid signature.
     */
    private static boolean verifyValidSignature(String signedData, String signature) {
        try {
        String base64Key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        return Security.verifyPurchase(base64Key, signedData, signature);
        } catch (Exception e){
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * Passes the consumed purchase straight to consumeFinish.
     */
    private static void verifyFromServer(final Purchase purchase) {
        final String purchasedSku = purchase.getSku();
        consumeFinish(purchasedSku, purchase);
    }

    /**
     * Grants a consumed purchase at most once per token. Under the old flow (value 0) a known
     * token is only tracked as an error. Otherwise the game is told unless the token is known, as
     * it is when handlePurchase granted it under the new flow. A new token is then saved, and
     * consumeItem runs again to pick up further purchases.
     */
    private static synchronized void consumeFinish(String purchasedSku, Purchase purchase)
    {
        Log.i("WordTrek", "Purchased and consumed sku:" + purchasedSku);
        try {
            // Set before the callback so savePurchaseInfo records the token.
            purchaseGranted = true;
            purchaseComplete = false;
            final String token = purchase.getPurchaseToken();
            Log.i("WordTrek", "Token for purchase:" + token);
            boolean isAlreadyGranted = userPurchases.has(token);
            if (isAlreadyGranted && (game.isNewPurchaseFlowEnabled() == 0)) {
                Log.i("WordTrek", "Grant already made for purchase token");
                Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), "error", "granted", curPuzzle, "1", "");
                Track.trackCounter("debug", "store_check", "grant_error", purchasedSku, "already_granted", "",curPuzzle,"1","");
            } else {
                try {
                    if (!isAlreadyGranted) {
                        JSONObject obj = new JSONObject();
                        obj.put("name",purchasedSku);
                        obj.put("token",token);
                        GameSpecific.sendPurchaseCallback(obj.toString());  // send callback only for consumable or first time non consumable purchase.
                    }
                    Track.trackCounter("debug", "store_check","coin_grant",purchasedSku,"native_side","",curPuzzle,"1","");
                    Analytics.syncFirebaseEvent("WordTrek_purchase","granted");

                    Log.d("WordTrek", "native callback for cash grant:" + purchasedSku+";"+token);
                } catch (Exception e) {
                    Analytics.logException(e);
                    // If valid token is not saved to userPurchases, multiple purchase grant issue occurs.
                    purchaseGranted = false;
                    Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), "error", "", curPuzzle, "1", "");

                    Log.i("WordTrek", "Something went wrong with the purchase index");
                }

                consumeFinishTracking(purchasedSku, purchase,true);
            }
            if (!isAlreadyGranted) savePurchaseInfo(token);

            consumeItem();
        } catch (Exception e) {
            Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), "error_save", e.toString(), curPuzzle, "1", "");
            Log.i("WordTrek", "Failure in purchase grant:"+e.toString());
        }
    }

    /**
     * status selects the success events; the only caller passes true.
     */
    private static void consumeFinishTracking(String sku, Purchase purchase,boolean status) {
        if(status) {
            Analytics.purchase(status,getNumericPrice(sku),currency,sku,""+getPkgType(sku),sku,purchase.getOrderId(),purchase.getOriginalJson(),purchase.getSignature());
            Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), sku, "", curPuzzle, "1", "");
        }
        else {
            Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
        }
    }

    /**
     * Formats with the device's default locale pattern but the store's currency code; for example,
     * 99 with localCurrency INR uses that currency's symbol. An unknown code makes
     * Currency.getInstance throw.
     */
    public static String covertToRegionalCurrency(float price) {
        Currency currency = Currency.getInstance(localCurrency);
        NumberFormat n = NumberFormat.getCurrencyInstance();
        n.setCurrency(currency);
        String formatted = n.format(price);
        return formatted;
    }

    /**
     * Always uses US formatting, so 0.99 becomes $0.99.
     */
    public static String covertToUSCurrency(float price) {
        NumberFormat n = NumberFormat.getCurrencyInstance(Locale.US);
        String formatted = n.format(price);
        return formatted;
    }

    /**
     * Receives the Adjust result for the purchase verified in consumeListener. The state maps to
     * Passed, Failed, Unknown or Not verified and is reported as label:orderId:price, for example
     * Passed:<order id>:0.99. The price is the declared default for curPkgSku, the SKU of the
     * purchase started last.
     */
    @Override
    public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {
        // get verification status
        double price = getNumericPrice(curPkgSku);
        String msg = "";
        String token = "";
        boolean SuccessEventFlag = false;
        Log.i("WordTrek", "Purchase status : onVerificationFinished" + verificationInfo.getVerificationState() + " " + verificationInfo.getStatusCode() + " " + verificationInfo.getMessage() + " " + purchaseOrderId + " " + getNumericPrice(curPkgSku));
        if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {
            // successful PurchaseVerification
            msg = "Passed";
            SuccessEventFlag = true;
        } else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed) {
            // unsuccessful PurchaseVerification
            msg = "Failed";
        } else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown) {
            // inconclusive PurchaseVerification
            msg = "Unknown";
        } else {
            // PurchaseVerification was not performed
            msg = "Not verified";
        }

        GameSpecific.sendPurchaseVerificationTracking(msg + ":" + purchaseOrderId + ":" + price);
        Analytics.sendPurchaseVerificationEvents(token,SuccessEventFlag,price,currency);
    }

    //  cash purchase package listing
    public static void storeScreen(String refId, String coinData, String ftueShown, String trackKingdom, String trackSpecies) {
        // Sends a showStoreScreen message to the Flutter module, with the cash package listing
        // under "data" and the caller's coin, ref id and tracking values. Errors while building
        // are ignored, so a partial message is still sent.
        Log.i("WordTrek","Store-screen package info "+getCashPackages());
        // Errors from the Game and User lookups are ignored and do not stop the message.
        try {
            Game.get();
            User user = User.get();

            user.getTrackingRefId();

        } catch (Exception e) {
        }

        JSONObject economyInfo = new JSONObject();
        try {
            economyInfo.put("ftue", ftueShown);
            economyInfo.put("trackKingdom", trackKingdom);
            economyInfo.put("trackSpecies", trackSpecies);
            economyInfo.put("route", "store");
            economyInfo.put("action", "showStoreScreen");
            economyInfo.put("r", refId);
            economyInfo.put("g", "4");
            economyInfo.put("data", getCashPackages());
            economyInfo.put("coin", coinData);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(economyInfo.toString(),true);
    }

    //  live update of user's coin
    public static void storeCoinUpdate(String coinValue, String coinEarned) {
        // Sends a coinUpdate message with the new coin value and the amount earned.
        Log.i("WordTrek","Store-screen package info  Coin Update");
        try {
            Game.get();
            User user = User.get();

            user.getTrackingRefId();

        } catch (Exception e) {
        }
        JSONObject updateCoin = new JSONObject();
        try{
            updateCoin.put("route", "store");
            updateCoin.put("action", "coinUpdate");
            updateCoin.put("updateCoin",coinValue);
            updateCoin.put("coinEarned",coinEarned);
        } catch (Exception e){
            Log.i("WordTrek","Store-screen package info  Request Send"+e.toString());
        }
        Log.i("WordTrek","Store-screen package info  Request Send"+updateCoin.toString());
        FlutterBridge.sendDataToFlutterModule(updateCoin.toString(),false);
    }

    //  store screen view initialisation.
    public static void storeViewInit(String viewConfig) {
        // Forwards the caller's view configuration unchanged as an initStore message.
        Log.i("WordTrek","Store-screen package info  Coin Update");
        Log.i("WordTrek","store view: config "+viewConfig);
        try {
            Game.get();
            User user = User.get();

            user.getTrackingRefId();

        } catch (Exception e) {
        }
        JSONObject storeViewInit = new JSONObject();
        try{
            storeViewInit.put("route", "store");
            storeViewInit.put("action", "initStore");
            storeViewInit.put("storeConfig",viewConfig);
        } catch (Exception e){
            Log.i("WordTrek","Store-screen package info  Request Send"+e.toString());
        }
        FlutterBridge.sendDataToFlutterModule(storeViewInit.toString(),false);
    }
}
