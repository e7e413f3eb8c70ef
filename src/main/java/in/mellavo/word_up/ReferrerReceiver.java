/*
 * Handles the install-referrer broadcast. It first hands the intent to the Adjust and Tapjoy
 * receivers, where a failure in either is only logged to Crashlytics. It then gives User, Track
 * and Flags the context and tracks the event as "install", or as "react" when the stored user
 * already has a ref id. The "referrer" extra is split into key/value pairs and its five utm fields
 * are recorded through Track.trackCounter. When utm_term is "ref" and utm_content is non-empty, a
 * CountDownTimer later passes that content as a referral code to tryRefCode, which stores it in
 * Flags.
 */
package in.mellavo.word_up;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.crashlytics.android.Crashlytics;
import com.tapjoy.InstallReferrerReceiver;

import java.util.HashMap;

public class ReferrerReceiver extends BroadcastReceiver {
    /**
     * Kept in a field rather than a local because the timer's onFinish reads it again after
     * onReceive has returned.
     */
    private User user = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("WordTrek", "New install triggered.");
        try {
            // Each forwarding call has its own try block, so a failure in Adjust still lets Tapjoy
            // and the local tracking run.
            AdjustReferrerReceiver realInstall = new AdjustReferrerReceiver();
            realInstall.onReceive(context, intent);
        } catch (Exception e) {
            Log.i("WordTrek", "Failed to send install tracking to Adjust");

            Crashlytics.logException(e);
        }
        try {
            InstallReferrerReceiver tapjoyReceiver = new InstallReferrerReceiver();
            tapjoyReceiver.onReceive(context, intent);
        } catch (Exception e) {
            Log.i("WordTrek", "Failed to send install tracking to Tapjoy");

            Crashlytics.logException(e);
        }
        // Stays "install" when the ref id is empty or when loading the user throws.
        String eventName = "install";
        try {
            // Contexts are set before User.get and Track.get, since those getters are called right
            // after.
            User.setContext(context);
            Track.setContext(context);
            Flags.setContext(context);
            user = User.get();
            Track.get();
            if(!user.getRefId().equals("")) {
                eventName = "react";
            }
        } catch (Exception e) {

            Crashlytics.logException(e);
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing key yields "", so absent and empty referrers both fall to the "unknown"
            // branch below.
            String referrerString = extras.getString("referrer", "");
            if (referrerString != null && !referrerString.equals("")) {
                // Only the encoded "=" and "&" are decoded, so any other percent escape stays
                // literal in keys and values. Example: "utm_term%3Dref%26utm_content%3DAB12"
                // becomes "utm_term=ref&utm_content=AB12", which gives the pairs utm_term=ref and
                // utm_content=AB12.
                referrerString = referrerString.replace("%3D", "=");
                referrerString = referrerString.replace("%26", "&");
                String[] referrers = referrerString.split("&");
                HashMap<String, String> tMap = new HashMap<>();
                for (int i=0; i<referrers.length; i++) {
                    String[] pv = referrers[i].split("=");
                    // A piece without exactly one "=" is dropped, for example "flag" or "a=b=c".
                    // For a repeated key, the later value overwrites the earlier one.
                    if (pv.length == 2) {
                        try {
                            tMap.put(pv[0], pv[1]);
                        } catch (Exception e) {

                            Crashlytics.logException(e);
                        }
                    }
                }
                // Keys that are absent give null, and those nulls are passed to trackCounter and
                // the log as they are.
                String source = tMap.get("utm_source");
                String medium = tMap.get("utm_medium");
                String term = tMap.get("utm_term");
                String content = tMap.get("utm_content");
                String campaign = tMap.get("utm_campaign");
                Track.trackCounter(eventName, source, medium, term, content, campaign, "", "0", "");
                Log.i("WordTrek", "Install info:" + source + ";" + medium + ";" + term + ";" + content + ";" + campaign);
                if (term != null && term.equals("ref")) {
                    if (content != null && !content.equals("")) {
                        final String refcode = content;
                        // Waits 10 ms when the user already has a ref id and a full minute when it
                        // is empty. onFinish calls user.getRefId() again when the timer ends
                        // rather than reusing this check.
                        int millis = 10;
                        if (user.getRefId().equals("")) {
                            millis = 60000;
                        }
                        // The interval equals the whole duration, so only onFinish does any work.
                        // onReceive runs on the main thread, so the timer finishes there too. The
                        // broadcast is kept open until then, so the process is not ended first.
                        final PendingResult pending = goAsync();
                        new CountDownTimer(millis, millis) {
                            public void onTick(long millisUntilFinished) {
                                // not used
                            }

                            public void onFinish() {
                                tryRefCode(user.getRefId(), refcode);
                                pending.finish();
                            }
                        }.start();
                    }
                }
            } else {
                // Reached only when extras exist but the referrer is empty. When there are no
                // extras at all, nothing is tracked.
                Track.trackCounter(eventName, "unknown", "", "", "", "", "", "0", "");
            }
        }
    }

    /**
     * With no ref id, it records a "missing refid" counter and stops. Otherwise it records
     * "validating", saves the code as the referrer to try in Flags under "ref", and ignores any
     * Flags failure so that the log line still runs.
     */
    private void tryRefCode(String userId, String code) {
        if (userId.equals("")) {
            Track.trackCounter("install", "code", "missing", "refid", code, "", "", "0", "");
        } else {
            Track.trackCounter("install", "code", "validating", "server", code, "auto", "", "0", "");
            try {
                Flags flags = Flags.get();
                flags.setTryReferrer(code);
                flags.save("ref");
            } catch (Exception e) {
                // no problem
            }
            Log.i("WordTrek", "Trying refcode:" + code);
        }
    }

}
