/*
 * Sends the game's tracking calls to Firebase Analytics, Crashlytics, Adjust and Tapjoy, and wraps
 * Firebase Remote Config for reading tuned values. An init overload stores the shared Firebase
 * handles in static fields and sets up Remote Config once. Most other methods build a Bundle of
 * parameters and log one named event, so init must run before them. Adjust events carry a fixed
 * set of partner parameters, and the install and one-time custom events are guarded by boolean
 * flags in the "GamePrefs" shared preferences, so each fires once per flag key. The Activity kept
 * by init(Activity) supplies those preferences and scopes the async listeners for the
 * remote-config fetch and the app-instance-id lookup.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.tapjoy.Tapjoy;

import in.mellavo.GameSpecific;
import in.mellavo.Util;

import java.util.Map;

public class Analytics {
	/**
	 * Set by either init overload and must be set before the event methods that use it. Only
	 * install and setUserProperty check it for null and return early. setAppOpen and
	 * fetchFirebaseAppInstanceId catch the exception instead.
	 */
	static private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Set by init and used by setUserId, setDeviceInfo, screenView, levelStart, levelEnd and
	 * sendReport. Of these, only sendReport catches a failure.
	 */
	static private FirebaseCrashlytics crashlytics = null;
    /**
     * Holds "" until setFirebaseAppInstanceId stores the id delivered by the asynchronous lookup,
     * so a read before that sees the empty value.
     */
    public static String firebaseAppInstanceId = "";

	private static FirebaseRemoteConfig mFirebaseRemoteConfig;
	/**
	 * Only init(Activity) sets this. init(Context) leaves it unchanged, so installEvent,
	 * triggerAdjustCustomEvent and the async listeners rely on the Activity overload having run.
	 */
	private static Activity activity = null;
	public static void init(Activity act){
		// Any exception during Firebase setup is swallowed, leaving the handles as they were. The
		// activity is assigned after the try, so it is kept even when setup fails.
		try {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
			crashlytics = FirebaseCrashlytics.getInstance();

            /** Firebase Initialization*/
            initializeRemoteConfig();
		}catch(Exception e){

		}
		activity = act;
	}

	public static void init(Context ctx){
		// Does the same Firebase setup as init(Activity) for callers that only hold a Context, and
		// does not touch the stored activity.
		try {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
			crashlytics = FirebaseCrashlytics.getInstance();

            /** Firebase Initialization*/
            initializeRemoteConfig();
		}catch(Exception e){

		}
	}

    public static void logException(Exception e) {
        try {

            // Goes to FirebaseCrashlytics.getInstance() rather than the crashlytics field, so it
            // works before init. Any failure while reporting is dropped, so callers such as
            // initializeRemoteConfig's catch block never see a second exception.
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ignored) {
        }
    }

	public static void setAppOpen(){
		try {
			// If the analytics handle is missing or logging fails, the failure is counted through
			// Track's "analytics_error" debug counter instead of being thrown.
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
		}catch(Exception e){
			Track.trackCounterImmediate("debug", "analytics_error", "", "", "", "", "", "", "");
		}
	}

	public static void setUserId(String trackingRefid, String userId){
        // The tracking id is stored as a custom key next to the user id, so crash reports carry
        // both.
        crashlytics.setUserId(userId);
	    crashlytics.setCustomKey("tracking_id", trackingRefid);
	}

    /***
     * Firebase Userid set
     */
    public static void setFirebaseAnalyticsUserId(String userId) {
        mFirebaseAnalytics.setUserId(userId);
    }

	public static void setDeviceInfo(String cpuArch, String deviceWidth, String deviceHeight, String deviceModel, String deviceId, String country, String isOnline){
        // Each value becomes a Crashlytics custom key attached to later crash reports. The ""+
        // concatenation turns a null width, height or online flag into the text "null".
        crashlytics.setCustomKey("cpu_arch", cpuArch);
        crashlytics.setCustomKey("device_width", ""+deviceWidth);
        crashlytics.setCustomKey("device_height", ""+deviceHeight);
        crashlytics.setCustomKey("device_model", deviceModel);
        crashlytics.setCustomKey("country", country);
        crashlytics.setCustomKey("online", ""+isOnline);
	}
	
	public static void screenView(String screenName){
        // Each call overwrites the "screen" key, so a crash report shows the last screen named.
        // Firebase receives the name as item_name on a view_item event.
        crashlytics.setCustomKey("screen", screenName);
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, b);
	}
	
	public static void purchase(boolean isBilling, float price, String currency, String itemName, String itemType, String itemId, String orderId, String data, String signature){
		// Only purchases flagged as billing are reported. Tapjoy receives the item id, currency
		// and price, and Firebase receives an "ecommerce_purchase" event. With isBilling false,
		// nothing is sent.
		if(isBilling){
			Tapjoy.trackPurchase(itemId, currency, price, null);
            Bundle b = new Bundle();
            // The float is widened to double, so 0.99f is stored as 0.9900000095367432.
            b.putDouble(FirebaseAnalytics.Param.VALUE, price);
            b.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            b.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
            mFirebaseAnalytics.logEvent("ecommerce_purchase", b);
		}
	}
	
	public static void purchaseBegin(float price, String currency, String itemName, String itemType, String itemId){
        // Logs begin_checkout with just the value and currency, widening the float price the same
        // way purchase does.
        Bundle b = new Bundle();
        b.putDouble(FirebaseAnalytics.Param.VALUE, price);
        b.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, b);
	}

	public static void updateVirtualCurrency(String item, int val, String trackClass, String order){
	}

	public static void share(String method, String name, String type, String id){
        // Maps the four arguments onto Firebase's standard share parameters: method, item_name,
        // content_type and item_id.
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.METHOD, method);
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        b.putString(FirebaseAnalytics.Param.ITEM_ID, id);
	    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, b);
	}

	public static void rating(int rating, String name){
        Bundle b = new Bundle();
        // The score goes under the custom int parameter "rate" on a custom "rating" event.
        b.putInt("rate", rating);
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
	    mFirebaseAnalytics.logEvent("rating", b);
	}

	public static void signUp(String method, String rid, boolean success){
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.METHOD, method);
        b.putString("rid", rid);
        b.putBoolean("success", success);
        // The outcome flag travels as a "success" boolean, so failed sign-ups are logged too.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, b);
	}

	public static void login(String method, String screen, boolean success){
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.METHOD, method);
        // The screen the login came from is sent as a custom "screen" parameter beside the
        // standard method.
        b.putString("screen", screen);
        b.putBoolean("success", success);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, b);
	}

	public static void invite(String method, String screen, int count){
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.METHOD, method);
        b.putString("screen", screen);
        b.putInt("count", count);
        mFirebaseAnalytics.logEvent("invite", b);
	}

	//--------Level related events:
	public static void levelStart(String level, String bucket, String puzId){
        // Stores the level under its own "level_start" key, so together with levelEnd's
        // "level_end" key a crash report shows both the last level begun and the last one
        // finished.
        crashlytics.setCustomKey("level_start", level);
        Bundle b = new Bundle();
        b.putString("level", level);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, b);
	}

	public static void levelEnd(String level, String bucket, String puzId, int score, boolean winLoss){
        crashlytics.setCustomKey("level_end", level);
        Bundle b = new Bundle();
        b.putString("level", level);
        b.putInt("score", score);
        // The winLoss flag is reported as the "success" parameter of level_end, next to the
        // integer score.
        b.putBoolean("success", winLoss);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, b);
	}

	// joins all fields with ';' and records them as a crash log line
	static public void customEvent(String refId, String k, String p, String c, String o, String f, String l, String g, int m, String v){
		// For example, refId "r1", k "k", p "p", c "c", o "o", f "f", l "l", g "g", m 7 and v "v"
		// give "r1;k;p;c;o;f;l;g;7;v". A null field appears as "null".
		String crumb = refId + ";" + k + ";" + p + ";" + c + ";" + o + ";" + f + ";" + l + ";" + g + ";" + m + ";" + v;
		sendReport(crumb);
	}

	//generic event:
	static public void sendReport(String crumb){
		try{
            // Crashlytics keeps log lines and attaches them to the next crash or non-fatal report.
            // A failure, such as crashlytics still being null before init, is counted through
            // Track instead.
            crashlytics.log(crumb);
		}catch(Exception e){
			Track.trackCounterImmediate("debug", "analytics_error_sendReport", "", "", "", "", "", "", "");
		}
	}


	static public void install(String k, String utm_source, String utm_medium, String utm_term, String utm_content, String utm_campaign){
		// Without a source there is no event. The remaining UTM parts default to "", so the bundle
		// always carries five strings, and k supplies the event name.
		if(utm_source == null){
			return;
		}
		if(utm_medium == null)utm_medium = "";
		if(utm_term == null)utm_term = "";
		if(utm_content == null)utm_content = "";
		if(utm_campaign == null)utm_campaign = "";

		try{
			// Checked inside the try block: before init, this logs a line and returns without an
			// event.
			if(mFirebaseAnalytics==null){
				Log.i("WordTrek", "Null objects while tracking installs");
				return;
			}
            Bundle b = new Bundle();
            b.putString("source", utm_source);
            b.putString("medium", utm_medium);
            b.putString("term", utm_term);
            b.putString("content", utm_content);
            b.putString("campaign", utm_campaign);
            mFirebaseAnalytics.logEvent(k, b);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Custom events
     */
    static public void userSyncStart(boolean isExisting) {
        // The isExisting flag is sent under the name "hasRefId".
        String custom = "SyncStartUser";

        Bundle b = new Bundle();
        b.putBoolean("hasRefId", isExisting);
        mFirebaseAnalytics.logEvent(custom, b);
    }

    static public void userSyncEnd(boolean isExisting, String type, boolean success) {
        String custom = "SyncEndUser";

        Bundle b = new Bundle();
        b.putBoolean("hasRefId", isExisting);
        // The sync type is reported as "action", alongside the same "hasRefId" flag and the
        // outcome as "success".
        b.putString("action", type);
        b.putBoolean("success", success);
        mFirebaseAnalytics.logEvent(custom, b);
    }

    static public void refIdMissing(int level){
        String refIdMissing = "RefIdMissing";
        // Connectivity is sampled when this is called, not when the ref id went missing.
        boolean online = PSUtil.isOnline();

        Bundle b = new Bundle();
        b.putInt("level", level);
        b.putBoolean("online", online);
        mFirebaseAnalytics.logEvent(refIdMissing, b);

    }

    static public void installEvent(String refId, String version) {
		// This needs init(Activity) to have run. The flag key is built per version, so version
		// "12" uses "install_12" and the event fires once for each distinct version string.
		SharedPreferences pref = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
		String installPref = "install_" + version;
		String trackInfo = "install";

		// any stored key containing the event token marks a returning (logged out) user
		Map<String,?> spMap = pref.getAll();
			// triggerAdjustCustomEvent writes keys of the form eventName_refId, so a one-time flag
			// stored for this same token is found here, and the first match ends the scan.
			for(Map.Entry<String,?> entry : spMap.entrySet()){
				if(entry.getKey().contains("trmu5c")){
					trackInfo = "logout";
					break;
				}
			 }

		// Once the event has fired, the flag set below makes later calls with the same version do
		// nothing.
		if(pref != null && !pref.getBoolean(installPref, false)){
			// Partner parameters are the ref id, fixed gid and cli values, the build's version
			// code, "install" or "logout" as evty, the version string as syncid, and dtflag
			// "false".
			AdjustEvent installEvent = new AdjustEvent("trmu5c");
			installEvent.addPartnerParameter("refid", refId);
			installEvent.addPartnerParameter("gid", "4");
			installEvent.addPartnerParameter("cli", "0");
			installEvent.addPartnerParameter("b", "" + PSUtil.getVersionCode());
			installEvent.addPartnerParameter("evty", "" + trackInfo);
			installEvent.addPartnerParameter("syncid", version);
			installEvent.addPartnerParameter("dtflag", "false");

			Adjust.trackEvent(installEvent);

			Log.i("WordTrek", "firing custom install event with refid::" + refId);

			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(installPref, true);
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so a second call right after this already sees the flag.
			editor.apply();
		}

	}

	public static void incentLevelComplete(String refId, String timeSpent){
		String incentLevelCompleteEventName = "qrcjl6";
		// Routed through triggerAdjustCustomEvent, so it fires at most once per ref id on this
		// install.
		triggerAdjustCustomEvent(refId, incentLevelCompleteEventName, timeSpent);
	}

    public static void triggerAdjustCustomEvent(String refId, String eventName, String timeSpent){
        Context context = activity;
        SharedPreferences pref = context.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        // The flag key joins the event name and ref id, so "qrcjl6" with ref id "77" gives
        // "qrcjl6_77". A different ref id fires the event again.
        String incentPref = eventName + "_" + refId;

        if(pref != null && !pref.getBoolean(incentPref, false)) {
            triggerAdjustEvent(refId, eventName, timeSpent);

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(incentPref, true);
            editor.apply();
        }
    }

	public static void triggerAdjustEvent(String refId, String eventName, String timeSpent){
		// There is no one-time guard here, so each call sends another Adjust event.
		AdjustEvent incentLevelComplete = new AdjustEvent(eventName);
		incentLevelComplete.addPartnerParameter("refid", refId);
		incentLevelComplete.addPartnerParameter("gid", "4");
		incentLevelComplete.addPartnerParameter("cli", "0");
		incentLevelComplete.addPartnerParameter("b", "" + PSUtil.getVersionCode());
		// The time value is added both as a callback parameter and as a partner parameter, so it
		// goes to both places Adjust forwards those to.
		incentLevelComplete.addCallbackParameter("ts", timeSpent);
		incentLevelComplete.addPartnerParameter("ts", timeSpent);
		Adjust.trackEvent(incentLevelComplete);
		Log.i("WordTrek", "firing adjust event with refid::" + refId);
	}

    static public void syncFabricEvent(String eventName, String nameOfSync) {
    }
    static public void syncFirebaseEvent(String eventName, String nameOfSync) {
        // The caller chooses the event name, and the current build version is attached as
        // "buildNum" next to the status.
        Bundle b = new Bundle();
        b.putString("status", nameOfSync);
        b.putString("buildNum", PSUtil.getBuildVersion());
        mFirebaseAnalytics.logEvent(eventName, b);
    }

    /**
     * Crash reporting
     */
    static public void crashEvent(String name, String type, String errorType) {
        // This is counted through Track rather than Firebase, with the three strings in the first
        // slots and "1" in the eighth.
        Track.trackCounter("crash", name, type, errorType, "", "", "", "1", "");
    }

    static public void alarmErrorEvent(String errorType) {
        // Uses its own "alarm_error" event, so error reports stay apart from alarmEvent's "alarm"
        // counts.
        Bundle b = new Bundle();
        b.putString("type", errorType);
        mFirebaseAnalytics.logEvent("alarm_error", b);
    }

    static public void alarmEvent(String type) {
        // Shares the "alarm" event name with alarmEventFor and differs only in carrying no "day"
        // parameter.
        Bundle b = new Bundle();
        b.putString("type", type);
        mFirebaseAnalytics.logEvent("alarm", b);
    }

    static public void alarmEventFor(String typeOfDay, String type) {
        // Adds the day kind to the same "alarm" event, so reports can split alarm types by day.
        Bundle b = new Bundle();
        b.putString("day", typeOfDay);
        b.putString("type", type);
        mFirebaseAnalytics.logEvent("alarm", b);
    }

    static public void notifSentEventFor(String typeOfDay, String type, String notificationName, String isTextOrImage) {
        // Records which notification went out and its graphic kind under the event name
        // "alarm_sent_".
        Bundle b = new Bundle();
        b.putString("day", typeOfDay);
        b.putString("type", type);
        b.putString("name", notificationName);
        b.putString("graphic", isTextOrImage);
        mFirebaseAnalytics.logEvent("alarm_sent_", b);
    }

    static public void notifNotSentEventFor(String typeOfDay, String type, String sessionType) {
        // The session type passed in is reported as the "reason" the notification was held back.
        Bundle b = new Bundle();
        b.putString("day", typeOfDay);
        b.putString("type", type);
        b.putString("reason", sessionType);
        mFirebaseAnalytics.logEvent("alarm_not_sent_", b);
    }

    /**
     * Ads Events
     */
    static public void bannerEventFor(String type) {
        // Each ad format below logs its own event name, with the caller's text as "status".
        Bundle b = new Bundle();
        b.putString("status", type);
        mFirebaseAnalytics.logEvent("BannerAds", b);
    }

    static public void interstitialEventFor(String type) {
        Bundle b = new Bundle();
        b.putString("status", type);
        mFirebaseAnalytics.logEvent("interstitialAds", b);
    }

    static public void videoEventFor(String type) {
        Bundle b = new Bundle();
        b.putString("status", type);
        mFirebaseAnalytics.logEvent("videoAds", b);
    }

    static public void offerwallEventFor(String type, String offerwallType) {
        // Offerwall events also carry which offerwall the status refers to.
        Bundle b = new Bundle();
        b.putString("status", type);
        b.putString("offerwallType", offerwallType);
        mFirebaseAnalytics.logEvent("offerwallAds", b);
    }

    public static void sendFirebaseErrorEvents(String eventType, String spriteName) {
        // The caller picks the event name, and the sprite name goes under "SpriteName".
        Bundle bundle = new Bundle();
        bundle.putString("SpriteName", spriteName);
        mFirebaseAnalytics.logEvent(eventType, bundle);
    }

    public static void sendFirebasePositionEvents(String eventType, String screenName) {
        // The caller picks the event name, and the screen goes under "ScreenName".
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", screenName);
        mFirebaseAnalytics.logEvent(eventType, bundle);
    }

    public static void sendFirebaseScreenErrorEvent(String screenName) {
        Bundle bundle = new Bundle();
        // The screen being updated is sent under the key "Updating" on a fixed "ScreenUpdateError"
        // event.
        bundle.putString("Updating", screenName);
        mFirebaseAnalytics.logEvent("ScreenUpdateError", bundle);
    }

    public static void sendFirebaseCustomEvent(String firebaseEvent, String refId) {
        // Mirrors the Adjust partner parameters as Firebase ints: the ref id, fixed gid and cli,
        // and the version code.
        Bundle b = new Bundle();
        b.putString("refid", refId);
        b.putInt("gid", 4);
        b.putInt("cli", 0);
        b.putInt("b", PSUtil.getVersionCode());
        mFirebaseAnalytics.logEvent(firebaseEvent, b);
    }

    public static void triggerAdsAdjustEvents(String token) {
        // Carries no ref id and has no one-time guard, so each call sends an event with the given
        // token.
        AdjustEvent adEvent = new AdjustEvent(token);
        adEvent.addPartnerParameter("gid", "4");
        adEvent.addPartnerParameter("cli", "0");
        adEvent.addPartnerParameter("b", "" + PSUtil.getVersionCode());
        Adjust.trackEvent(adEvent);
    }

    /**
     * @param userPropertyKey   Custom property key
     * @param userPropertyValue Custom property value
     */
    public static void setUserProperty(String userPropertyKey, String userPropertyValue) {
        // Before init, this logs a line and returns instead of throwing.
        if (mFirebaseAnalytics == null) {
            Log.i("WordTrek", "setUserProperty: firebase analytics not initialized");
            return;
        }
        mFirebaseAnalytics.setUserProperty(userPropertyKey, userPropertyValue);
    }

    /**************************** Remote config starts*****************************************/

    private static void initializeRemoteConfig() {
        try {
            // Setup runs only the first time. The 3600-second minimum fetch interval means a fetch
            // within an hour of the last one is served from cached values, and the GameSpecific
            // defaults are what the getters return until fetched values are activated.
            if (mFirebaseRemoteConfig == null) {
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build();

                // Both settings calls return Tasks that are not awaited, so they may finish after
                // init returns.
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                mFirebaseRemoteConfig.setDefaultsAsync(GameSpecific.getRemoteConfigsMapDefaults());
            }
        } catch (Exception e) {
            logException(e);
        }
    }


    public static void fetchAndActivateRemoteConfig() {

        // Without prior init, nothing is fetched and neither GameSpecific callback runs.
        if (mFirebaseRemoteConfig == null) {
            Log.i("WordTrek", "REMOTE CONFIG fetchAndActivateRemoteConfig: remote config not initialized");
            return;
        }
        try {
            // fetch the parameter values and apply them to the app
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // The Activity-scoped listener is removed when that Activity stops, so
                            // a late result reaches neither callback. The task succeeds even when
                            // no new values were activated.
                            if (task.isSuccessful()) {
                                GameSpecific.remoteConfigFetchOnSuccess();
                            } else {
                                GameSpecific.remoteConfigFetchOnFailure();
                            }
                        }
                    });
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * @param remoteConfigKey The key of parameter to fetch.
     * @return fetched value from firebase for that key.
     */
    public static String getRemoteConfigStringValue(String remoteConfigKey) {
        // Before init, each getter returns its type's empty value: "", false, 0 or 0.0. After
        // init, Remote Config answers a key with neither a fetched nor a default value with the
        // same static values.
        if (mFirebaseRemoteConfig == null) {
            Log.i("WordTrek", "REMOTE CONFIG getRemoteConfigStringValue: remote config not initialized");
            return "";
        }
        return mFirebaseRemoteConfig.getString(remoteConfigKey);
    }

    /**
     * @param remoteConfigKey The key of parameter to fetch.
     * @return fetched value from firebase for that key.
     */
    public static boolean getRemoteConfigBooleanValue(String remoteConfigKey) {
        // Remote Config reads values such as "true" or "1" as true, and other strings read as
        // false.
        if (mFirebaseRemoteConfig == null) {
            Log.i("WordTrek", "REMOTE CONFIG getRemoteConfigBooleanValue: remote config not initialized");
            return false;
        }
        return mFirebaseRemoteConfig.getBoolean(remoteConfigKey);
    }

    /**
     * @param remoteConfigKey The key of parameter to fetch.
     * @return fetched value from firebase for that key.
     */
    public static long getRemoteConfigLongValue(String remoteConfigKey) {
        // Returns 0 before init, the same as Remote Config gives for a key it cannot read as a
        // long.
        if (mFirebaseRemoteConfig == null) {
            Log.i("WordTrek", "REMOTE CONFIG getRemoteConfigLongValue: remote config not initialized");
            return 0;
        }
        return mFirebaseRemoteConfig.getLong(remoteConfigKey);
    }

    /**
     * @param remoteConfigKey The key of parameter to fetch.
     * @return fetched value from firebase for that key.
     */
    public static double getRemoteConfigDoubleValue(String remoteConfigKey) {
        // Returns 0.0 before init, the same as Remote Config gives for a key it cannot read as a
        // double.
        if (mFirebaseRemoteConfig == null) {
            Log.i("WordTrek", "REMOTE CONFIG getRemoteConfigDoubleValue: remote config not initialized");
            return 0.d;
        }
        return mFirebaseRemoteConfig.getDouble(remoteConfigKey);
    }

    /**************************** Remote config ends*****************************************/

    /**************************** App Instance Id Starts*****************************************/

    /**
     * Fetch Firebase InstanceId
     */
    public static void fetchFirebaseAppInstanceId() {
        try {
            // The listener is tied to the stored activity. If the lookup failed, getResult throws
            // inside the listener, the exception is printed, and firebaseAppInstanceId keeps its
            // previous value.
            mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(activity, new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    try {
                        setFirebaseAppInstanceId(task.getResult());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param appInstanceId
     * Set Firebase app instance id here
     */
    public static void setFirebaseAppInstanceId(String appInstanceId) {
        // Stores the id, then hands it to the script side through Util.sendJSCallBack under
        // "userObj.setFirebaseAppInstanceId".
        firebaseAppInstanceId = appInstanceId;
        Util.sendJSCallBack("userObj.setFirebaseAppInstanceId", appInstanceId);
        Log.d("WordTrek", "Checking Firebase id setted -" + firebaseAppInstanceId);
    }

    /*Gives firebase instance id*/
    public static void getFirebaseAppInstanceId() {
       // Returns nothing itself. The id arrives later through setFirebaseAppInstanceId once the
       // lookup completes.
       fetchFirebaseAppInstanceId();
    }

    /**************************** App Instance Id Ends*****************************************/

    /**
     * Adjust Purchase Verification events
     */
    public static void sendPurchaseVerificationEvents(String eventToken, boolean shouldSendRevenueData, double revenueAmount, String currency) {

        AdjustEvent adjustEvent = new AdjustEvent(eventToken);

        // Revenue is attached only when the flag is set. Otherwise the token alone is tracked.
        if (shouldSendRevenueData) {
            adjustEvent.setRevenue(revenueAmount, currency);
        }
        Adjust.trackEvent(adjustEvent);

    }
}
