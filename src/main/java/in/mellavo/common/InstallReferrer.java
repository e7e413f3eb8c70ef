/*
 * Reads the Play install referrer and reports where the app was installed from. startConnection
 * does nothing once the prefs_misc flag install_referrer is set; otherwise it connects with this
 * object as listener, and on OK the callback fetches the details and passes them to
 * handleReferrer. handleReferrer parses the URL-encoded utm parameters and an optional JSON
 * payload in utm_content, reports them to Analytics at once, and 30 seconds later sends Track
 * counters and sets the flag. The static user and context are shared with the timer tasks.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrer implements InstallReferrerStateListener {
	InstallReferrerClient referrerClient;
	private static Context context;
	private static User user = null;

	public void startConnection(Context c) {
		context = c;
		SharedPreferences prefs = context.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
		boolean isReferrerDataAlreadyFetched = prefs.getBoolean("install_referrer", false);
		if (isReferrerDataAlreadyFetched) {
			Log.d("WordTrek", "install referrer data: details already fetched");
			return;
		}
		try {
			referrerClient = InstallReferrerClient.newBuilder(context).build();
			referrerClient.startConnection(this);
		} catch (RuntimeException e) {
			Analytics.logException(e);
		}
	}

	@Override
	public void onInstallReferrerSetupFinished(int responseCode) {
		switch (responseCode) {
			case InstallReferrerClient.InstallReferrerResponse.OK:
				// Connection established
				try {
					Log.v("WordTrek", "InstallReferrer connected");
					ReferrerDetails response = referrerClient.getInstallReferrer();
					handleReferrer(response);
					referrerClient.endConnection();
				} catch (RemoteException e) {}
				break;
			case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
				// API not available on the current Play Store app.
				Log.w("WordTrek", "InstallReferrer not supported");
				break;
			case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
				// Connection couldn't be established.
				Log.w("WordTrek", "Unable to connect to the service");
				break;
			default:
				Log.w("WordTrek", "responseCode not found.");
		}
	}

	@Override
	public void onInstallReferrerServiceDisconnected() {

	}

	public void handleReferrer(ReferrerDetails response) {
		String utm_source = "";
		String utm_medium = "";
		String utm_ref = "";
		String utm_content = "";
		String utm_campaign = "";
		String timestampTracking = "";
		String referrerClickTimestampSeconds = "";
		String installBeginTimestampSeconds = "";

		String app_key_str = "";
		String time_str = "";
		String fb_amm_data = "";
		String fb_amm_nonce = "";

		String installReferrerEncoded = response.getInstallReferrer();
		// The click and install-begin times are joined as one tracking field: a click time of 100
		// and begin time of 160 give 100_160.
		referrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds() + "";
		installBeginTimestampSeconds = response.getInstallBeginTimestampSeconds() + "";
		timestampTracking = referrerClickTimestampSeconds + "_" + installBeginTimestampSeconds;
		// "install" for a user without a refId, "react" for one who has one; if User.get() throws,
		// k stays "install".
		String k = "install";
		try {
			Controller.setContext(context);
			User.setContext(context);
			Track.setContext(context);
			user = User.get();
			Track.get();
			if (!user.getRefId().equals("")) {
				k = "react";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (installReferrerEncoded == null) {
				utm_source = "unknown";
			} else {
				String referrer = URLDecoder.decode(installReferrerEncoded, "UTF-8");
				Log.d("WordTrek", "install referrer data: referrer decoded: " + referrer);
				String[] params = referrer.split("&");
				HashMap<String, String> refInfo = new HashMap<String, String>();
				for (int i = 0; i < params.length; i++) {
					try {
						// Split at the first '=' that has a value after it: "a=b=c" stores "b=c". A
						// part with no value, such as "b" or "key=", throws on keyValue[1] and is
						// skipped.
						String[] keyValue = params[i].split("=(?=.)", 2);
						refInfo.put(keyValue[0], keyValue[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only utm_source falls back, to "unknown"; the other fields stay empty when
				// absent. If a key repeats, the later value wins because put overwrites.
				if (refInfo.containsKey("utm_source")) {
					utm_source = refInfo.get("utm_source");
				} else {
					utm_source = "unknown";
				}
				if (refInfo.containsKey("utm_medium")) {
					utm_medium = refInfo.get("utm_medium");
				}
				if (refInfo.containsKey("utm_term")) {
					// utm_term is carried as utm_ref.
					utm_ref = refInfo.get("utm_term");
				}
				if (refInfo.containsKey("utm_content")) {
					utm_content = refInfo.get("utm_content");
				}
				if (refInfo.containsKey("utm_campaign")) {
					utm_campaign = refInfo.get("utm_campaign");
				}
				// A referral code arrives as utm_term=ref with the code in utm_content. tryRefCode
				// runs 10 seconds later, or 30 if the user has no refId yet, and reads the refId
				// at run time.
				if (utm_ref != null && utm_ref.equals("ref") && utm_content != null && !utm_content.equals("")) {
					final String refCode = utm_content;
					int delay = 10000;
					if (user.getRefId().equals("")) {
						delay = 30000;
					}
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							tryRefCode(user.getRefId(), refCode);
						}
					}, delay);
				}
			}

			// utm_content may carry a JSON payload with app, time and source details
			try {
				// When utm_content is not a JSON object, such as a plain referral code or an empty
				// value, the JSONException is caught and app, t, data and nonce stay empty; source
				// is itself a JSON string holding data and nonce.
				JSONObject jsonObject = new JSONObject(utm_content);
				if (jsonObject.has("app")) {
					app_key_str = jsonObject.optString("app");
				}
				if (jsonObject.has("t")) {
					time_str = jsonObject.optString("t");
				}
				if (jsonObject.has("source")) {
					String key_str = jsonObject.optString("source");
					try {
						JSONObject keysObject = new JSONObject(key_str);
						if (keysObject.has("data")) {
							fb_amm_data = keysObject.optString("data");
						}

						if (keysObject.has("nonce")) {
							fb_amm_nonce = keysObject.optString("nonce");
						}

					} catch (JSONException err) {
						err.printStackTrace();
					}
				}
			} catch (JSONException err) {
				err.printStackTrace();
			}

			// Analytics gets the event now; the Track counters wait for the timer below.
			Analytics.install(k, utm_source, utm_medium, utm_ref, utm_content, utm_campaign);

			Log.i("WordTrek", "Install info:" + k + ";" + utm_source + ";" + utm_medium + ";" + utm_ref + ";" + utm_content + ";" + utm_campaign);
			// The anonymous TimerTask can capture only effectively final locals, so reassigned
			// values such as k and utm_source are copied into single-assignment variables.
			Context contextFinal = context;
			int delay = 30000;
			String k_final = k;
			String utm_source_final = utm_source;
			String utm_medium_final = utm_medium;
			String utm_content_final = utm_content;
			String utm_campaign_final = utm_campaign;
			Timer timer = new Timer();
			String app_key_str_final = app_key_str;
			String time_str_final = time_str;
			String fb_amm_data_final = fb_amm_data;
			String fb_amm_nonce_final = fb_amm_nonce;
			String timestampTrackingFinal = timestampTracking;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						user = User.get();
						Track.setContext(contextFinal);
						Track.get();
						String installerType = "unknown_dl";
						boolean installedFromStore = verifyInstallerId(context);
						if(installedFromStore) {
							installerType = "playstore_dl";
						}
						// Both paths send the install-or-react counter and an fb_amm counter with
						// the payload fields; a user without a refId uses trackCounter, one with a
						// refId uses trackCounterImmediate.
						if(user.getRefId().equals("")) {
							Track.trackCounter(k_final, utm_source_final, utm_medium_final, installerType + "", utm_content_final, utm_campaign_final, timestampTrackingFinal, "0", "");
							Track.trackCounter("fb_amm", utm_source_final, utm_campaign_final, fb_amm_data_final, fb_amm_nonce_final, time_str_final, app_key_str_final, "0", "");
						}
						else {
							Track.trackCounterImmediate(k_final, utm_source_final, utm_medium_final, installerType + "", utm_content_final, utm_campaign_final, timestampTrackingFinal, "0", "");
							Track.trackCounterImmediate("fb_amm", utm_source_final, utm_campaign_final, fb_amm_data_final, fb_amm_nonce_final, time_str_final, app_key_str_final, "0", "");
						}
						Log.i("WordTrek", "Install - Attempting pending tracking sync:" + user.getRefId());
						// The flag is set last, so if an earlier step here throws it stays unset
						// and the next startConnection fetches and reports the referrer again.
						SharedPreferences prefs = context.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
						prefs.edit().putBoolean("install_referrer", true).apply();
					}
					catch(Exception e) {
						Analytics.logException(e);
					}
				}
			}, delay);
		} catch (UnsupportedEncodingException e) {
			Analytics.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * True only when the installer package is non-null and one of the two listed names; an
	 * exception also gives false.
	 */
	public static boolean verifyInstallerId(Context context) {
		boolean isValidInstaller = false;
		try {
			// A list with valid installers package name
			List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

			// The package name of the app that has installed your app
			final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

			// true if your app has been downloaded from Play Store
			isValidInstaller = installer != null && validInstallers.contains(installer);
		} catch(Exception e) {
			Analytics.logException(e);
		}
		return isValidInstaller;
	}

	/**
	 * Records a counter only: "missing" when there is no refId yet, otherwise "validating" with
	 * the code.
	 */
	private void tryRefCode(String refId, String referrer) {
		if(refId.equals("")) {
			Track.trackCounter("install", "code", "missing", "refid", referrer, "", "", "0", "");
		}
		else {
			Track.trackCounter("install", "code", "validating", "server", referrer, "auto", "", "0", "");
			Log.i("WordTrek", "Trying refcode:" + referrer);
		}
	}
}
