/*
 * Sends app events to Answers, Crashlytics and Adjust through static methods. Each Answers method
 * fetches Answers.getInstance() afresh, builds one event from its arguments and logs it. The
 * custom-event methods wrap this in a try block and pass any exception to
 * Crashlytics.logException, so a bad argument drops the event instead of reaching the caller. The
 * install and daily-active Adjust events carry partner parameters: refid, fixed gid and cli
 * values, the app version code and an event type. The install path keeps a per-refid flag in
 * SharedPreferences, so that event goes out once per refid on a device.
 */
package in.mellavo.word_up;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;

import in.mellavo.Util;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * Static entry point for analytics: Answers events, Crashlytics logs and events built with
 * AdjustEvent and sent through Adjust. init must run first, because the install-event methods
 * read SharedPreferences through the stored activity.
 */
public class Analytics {
	/**
	 * Name of the private SharedPreferences file that holds the "adjust_install_<refid>" flags.
	 * Both install methods read it, and the event type is chosen from its keys.
	 */
	private static String PREFS_NAME = "WordupPref";
	private static Crashlytics crashlytics;
	/**
	 * Cached instance, but nearly every event method reassigns it from Answers.getInstance()
	 * before use, so nothing depends on init having set it.
	 */
	private static Answers answers;
	/**
	 * Used only as the log tag in customEvent.
	 */
	private static String TRACK_CLASS = "Analytics";

	/**
	 * Set only by init and used only to open SharedPreferences in the two install methods. If
	 * either getInstance call in init throws, this assignment is skipped and the field stays
	 * unset.
	 */
	private static Activity activity;

	/**
	 * Exceptions are printed and swallowed, so a failed init is silent to the caller. Later
	 * install calls are the first place the missing activity shows up.
	 */
	public static void init(Activity activity) {
		try {
			answers = Answers.getInstance();
			crashlytics = Crashlytics.getInstance();
			Analytics.activity = activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * triggers the install event with the refid of the user if it hasn't been sent yet
	 */
	public static void triggerCustomInstallAdjustEvent() {

		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to "" so that a failing User.get() or getRefId() falls through to the early
		// return below, and no flag key is built from a missing id.
		String refId = "";
		try {
			refId = User.get().getRefId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ("".equals(refId))
			return;

		String key = "adjust_install_"+refId;
		// The flag is checked here before delegating, and the overload checks it again. Calling
		// the overload directly with a refid still gets the once-only guard.
		if(settings !=null && !settings.getBoolean(key, false)) {
			Log.i("WordTrek", "triggering automate event");
			triggerCustomInstallAdjustEvent(refId);
		}
	}

	/**
	 * Manually triggers an install event with the refid of the user
	 *
	 * @param refid id of the user
	 */
	public static void triggerCustomInstallAdjustEvent(String refid) {
		// The install event is sent at most once per refid. The flag is written only after
		// Adjust.trackEvent(event) returns, so a throw there leaves it unset and the event is
		// retried.
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String key = "adjust_install_"+refid;

		String action = "install";
		// All stored preference keys are scanned to decide the event type.
		Map<String,?> keys = settings.getAll();

		for(Map.Entry<String,?> entry : keys.entrySet()){
			String sharedPrefKey = entry.getKey();
			// Any earlier install flag on this device, for any refid, turns the event into
			// "logout". Example: refid A is sent first with evty "install" and stores
			// "adjust_install_A". A later call for refid B finds that key, so B is sent with evty
			// "logout".
			if(sharedPrefKey.contains("adjust_install")){
				action="logout";
				break;
			}
		}

		if(settings !=null && !settings.getBoolean(key, false)) {
			AdjustEvent event = new AdjustEvent("trmu5c");

			// The partner parameters match those in sendDAUTracking except evty, which carries the
			// action chosen above.
			event.addPartnerParameter("refid", refid);
			event.addPartnerParameter("gid", "4");
			event.addPartnerParameter("cli", "0");
			event.addPartnerParameter("b", ""+Util.getVersionCode());
			event.addPartnerParameter("evty",""+action);
			Adjust.trackEvent(event);

			Log.i("WordTrek", "triggering event manually");

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(key, true);
			editor.apply();
		}
	}

	/**
	 * Attributes the deep link for a intent
	 *
	 * @param intent intent carrying the deep link data
	 */
	public static void attributeDeepLink(Intent intent) {
		try {
			// Any exception from passing the intent's data URI to Adjust, including a null intent,
			// is logged to Crashlytics rather than thrown.
			Adjust.appWillOpenUrl(intent.getData());
		} catch (Exception e) {
			Log.i("WordTrek", "Probably no data for intent");
			Crashlytics.logException(e);
		}
	}

	public static void screenView(String screenName) {
		answers = Answers.getInstance();
		// There is no try block here, so an exception from Answers reaches the caller. The same
		// holds for share, rating, signUp, login, invite, levelStart and levelEnd.
		answers.logContentView(new ContentViewEvent().putContentName(screenName));
	}

	public static void purchase(boolean success, double price, String currency, String itemName, String itemType, String itemId, String extras) {
		try {
			answers = Answers.getInstance();
			// Currency.getInstance throws for a code that is not ISO 4217, or for null. The catch
			// then drops the whole event. BigDecimal.valueOf uses Double.toString, so a price of
			// 0.99 is kept as 0.99 and not as a long binary expansion.
			answers.logPurchase((new PurchaseEvent()).putItemPrice(BigDecimal.valueOf(price)).putCurrency(Currency.getInstance(currency)).putItemName(itemName).putItemType(itemType).putItemId(itemId).putSuccess(success));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * The Adjust and Answers sends sit in separate try blocks, so a failure in the first still
	 * lets the checkout event be logged.
	 */
	public static void purchaseBegin(double price, String currency, String product_id, String type, String Id) {

		//Adjust events
		try {
			AdjustEvent event = new AdjustEvent("cxi5fc");
			Adjust.trackEvent(event);
		}
		catch (Exception e) {
			Crashlytics.logException(e);
		}

		//Fabric events
		try {
			answers = Answers.getInstance();
			// The item count is always 1, and the total price is the single price passed in.
			answers.logStartCheckout(new StartCheckoutEvent().putCustomAttribute("name", product_id).putCustomAttribute("type", type).putCustomAttribute("itemId", Id).putTotalPrice(BigDecimal.valueOf(price)).putCurrency(Currency.getInstance(currency)).putItemCount(1));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}


	public static void share(String method, String name, String type, String id) {
		answers = Answers.getInstance();
		answers.logShare(new ShareEvent().putMethod(method).putContentName(name).putContentType(type).putContentId(id));
	}

	public static void rating(int rating, String contentName) {
		answers = Answers.getInstance();
		answers.logRating(new RatingEvent().putRating(rating).putContentName(contentName));
	}


	public static void signUp(String method, String rid, boolean success) {
		answers = Answers.getInstance();
		answers.logSignUp((new SignUpEvent()).putMethod(method).putCustomAttribute("rid", rid).putSuccess(success));
	}

	public static void login(String method, String rid, boolean success) {
		answers = Answers.getInstance();
		// The rid argument is stored under the attribute name "screen".
		answers.logLogin((new LoginEvent()).putMethod(method).putCustomAttribute("screen", rid).putSuccess(success));
	}

	public static void invite(int count) {
		Log.d("WordTrek", "invite analytics" + count);
		answers = Answers.getInstance();
		// The method is always "facebook"; count is put as a numeric attribute.
		answers.logInvite((new InviteEvent()).putMethod("facebook").putCustomAttribute("count", count));
	}

	public static void levelStart(String levelName) {
		answers = Answers.getInstance();
		answers.logLevelStart((new LevelStartEvent()).putLevelName(levelName));
	}

	public static void levelEnd(String levelName, int score, boolean success) {
		answers = Answers.getInstance();
		answers.logLevelEnd((new LevelEndEvent()).putLevelName(levelName).putScore(score).putSuccess(success));
	}

	public static void customEvent(String params) {
		//send old tracking event Track
		Log.d(TRACK_CLASS, params);
		try {
			// params needs at least seven "_SEP_"-separated parts. With fewer, data[n] throws
			// before logCustom runs, and nothing is sent. split drops trailing empty parts, so
			// "a_SEP_b_SEP_c_SEP_d_SEP_e_SEP_f_SEP_" counts as six. Example:
			// "a_SEP_b_SEP_c_SEP_d_SEP_e_SEP_f_SEP_g " gives k=a through s=g, with only the last
			// part trimmed. Parts beyond the seventh are ignored.
			String[] data = params.split("_SEP_");
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("Track"))
							.putCustomAttribute("k", data[0])
							.putCustomAttribute("p", data[1])
							.putCustomAttribute("c", data[2])
							.putCustomAttribute("o", data[3])
							.putCustomAttribute("f", data[4])
							.putCustomAttribute("g", data[5])
							.putCustomAttribute("s", data[6].trim()));

			crashlytics = Crashlytics.getInstance();
			// The same seven fields, joined with ";", go to the Crashlytics log at priority 1.
			// This runs only after the Answers event was logged.
			crashlytics.core.log(1, "WordTrek", data[0] + ";" + data[1] + ";" + data[2] + ";" + data[3] + ";" + data[4] + ";" + data[5] + ";" + data[6].trim());
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	public static void customEventNotif(String notifId, String size) {
		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("Notif"))
							.putCustomAttribute("build",Util.getVersionCode())
							.putCustomAttribute("type", size)
							.putCustomAttribute("status", notifId));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	public static void customEventFbAccessToken(String extras) {
		Log.d("WordTrek", "in fb Access token analytics");
		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("error_fbAccessToken"))
							.putCustomAttribute("error", extras));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	public static void inviteSent(String ids) {
		Log.d("WordTrek", "count val in invite sent analytics" + ids);
		try {
			answers = Answers.getInstance();
			// Most event methods from here on put their argument, unparsed, into a single custom
			// attribute.
			answers.logCustom(
					(new CustomEvent("invite_sent"))
							.putCustomAttribute("count", ids)
			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	public static void requests(String idsExists) {
		Log.d("WordTrek", "count val in requests analytics" + idsExists);
		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("requests_sent"))
							.putCustomAttribute("count", idsExists)
			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	public static void requestCancel(String reqExists) {

		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("requests_cancel"))
							.putCustomAttribute("count", reqExists)
			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	public static void inviteCancel(String reqExists) {
		Log.d("WordTrek", "count of invite cancel is" + reqExists);
		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("invite_cancel"))
							.putCustomAttribute("count", reqExists)
			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	public static void customEventLaunchSource(String source) {
		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("LaunchSource"))
							.putCustomAttribute("source", source)
			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	public static void customEventAdjustPurchaseFraud(String statusCode, String message) {

		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("AdjustPurchaseFraud"))
							.putCustomAttribute("statusCode", statusCode)
							.putCustomAttribute("message", message)
			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	public static void userRequest(String requestInfo){
		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("User_Request"))
							.putCustomAttribute("Info",requestInfo)
			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	public static void trackAdjustFraudApprovedSku(String approvedSkus) {
		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("AdjustPurchaseFraud"))
							.putCustomAttribute("approvedSku", approvedSkus)
			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	public static void trackAdjustFraudRejectedSku(String rejectedSkuSting) {
		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("AdjustPurchaseFraud"))
							.putCustomAttribute("rejectedSku", rejectedSkuSting)
			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	public static void trackNoRefid(String online, String state,String numRSSync,String numWBSync,String respCount,String respSuccess,String connSuccess,String connFailure) {
		try {
			Log.d("WordTrek", "track no refid:"+ online+":"+state);
			answers = Answers.getInstance();
			String stateString = "AbsentRefId";
			// Only "2" changes the event name, to "AbsentRefId_5". Every other state, including
			// null, stays "AbsentRefId".
			if("1".equals(state))
				stateString = "AbsentRefId";
			else if("2".equals(state))
				stateString = "AbsentRefId_5";
			boolean pingResult = Util.isPingWorking();
			// Each of the four counts must parse as an integer. Otherwise NumberFormatException
			// reaches the catch, which only prints it, and no event is sent. Example: online "1",
			// ping true, numRSSync "3", numWBSync "0", respCount "2", respSuccess "0", connFailure
			// "4", connSuccess "5" give "1_true_true_false_true_false_4_5". Failure comes before
			// success here.
			String custom_field = ""+online+"_"+pingResult+"_"+(Integer.parseInt(numRSSync)>0)+"_"+(Integer.parseInt(numWBSync)>0)+"_"+(Integer.parseInt(respCount)>0)+"_"+(Integer.parseInt(respSuccess)>0)+"_"+connFailure+"_"+connSuccess;
			answers.logCustom((new CustomEvent(stateString))
									  .putCustomAttribute("online", online)
									  .putCustomAttribute("os", Util.getOsVersion())
									  .putCustomAttribute("make", Build.MANUFACTURER + "-" + Build.MODEL)
									  .putCustomAttribute("locale", Util.getCountry())
									  .putCustomAttribute("pingWorking", online+"_"+pingResult)
									  .putCustomAttribute("numRSSync",numRSSync)
									  .putCustomAttribute("numWBSync",numWBSync)
									  .putCustomAttribute("userRespCount",respCount)
									  .putCustomAttribute("userRespSuccess",respSuccess)
									  .putCustomAttribute("connSuccess",connSuccess)
									  .putCustomAttribute("connError",connFailure)
									  .putCustomAttribute("customField", custom_field)
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void triggerFabricTqImageEvent(String total_missing_tq_images) {
		try {
			answers = Answers.getInstance();
			// One event is sent per ":"-separated name: "a.png:b.png" sends two. An empty string
			// still sends one event with an empty Image, because splitting "" yields a single
			// empty element.
			String[] imageList = total_missing_tq_images.split(":");
			for(int i=0; i< imageList.length; i++){
				Log.d("Fabric event sent for ",imageList[i]);
				answers.logCustom(
						(new CustomEvent("Tq_Image_Not_Download"))
								.putCustomAttribute("Image","" + imageList[i])
				);
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	public static void timeSync(String value) {
		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("Sync_Time"))
							.putCustomAttribute("Slot", value)
			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	public static void sendMaxLagInTrackingData(String graceTime, String timeLagInTracking) {
		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("tr_time_lag"))
							.putCustomAttribute("slot", timeLagInTracking)
							.putCustomAttribute("count", graceTime)
			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	public static void customEventOnline() {
		Log.d("WordTrek", "is online analytics" );
		try {
			answers = Answers.getInstance();
			answers.logCustom(
					(new CustomEvent("isOnline"))

			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	public static void dayStartTracking() {
		Log.d("WordTrek", "sending new day start tracking" );
		try {
			answers = Answers.getInstance();
			answers.logCustom((new CustomEvent("day_start_track")));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	public static void trackingDataCleared() {
		Log.d("WordTrek", "sending tracking data cleared" );
		try {
			answers = Answers.getInstance();
			answers.logCustom((new CustomEvent("track_data_cleared")));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	public static void dailyInfoUpdate() {
		Log.d("WordTrek", "sending new day start tracking" );
		try {
			answers = Answers.getInstance();
			answers.logCustom((new CustomEvent("dailyInfoUpdate")));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	public static double getTotalDataUsage(){
		// Bytes received by this app's uid, divided by 1024.0 to give kilobytes: 2048 bytes gives
		// 2.0. Where TrafficStats reports UNSUPPORTED (-1), the result is about -0.001.
		return (TrafficStats.getUidRxBytes(android.os.Process.myUid())/1024.0);
	}
	public static void sendDAUTracking() {
		AdjustEvent event = new AdjustEvent("xw6ehg");
		// Unlike the install path, a failed refid lookup does not stop the send: the event goes
		// out with an empty refid.
		String refid ="";
		try {
			refid = User.get().getRefId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		event.addPartnerParameter("refid", refid);
		event.addPartnerParameter("gid", "4");
		event.addPartnerParameter("cli", "0");
		event.addPartnerParameter("b", "" + Util.getVersionCode());
		event.addPartnerParameter("evty", "dau");
		Adjust.trackEvent(event);
	}

	public static void triggerProductViewsScreen() {

	}

	public static void triggerCustomEvent(String eventToken) {
		// The token is passed straight to Adjust, with no partner parameters.
		AdjustEvent event = new AdjustEvent(eventToken);
		Adjust.trackEvent(event);
	}
}
