package in.mellavo.word_up;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.mellavo.Util;

/**
 * Pings the given host once and stores the result in Util.isPingWorking. The static flag keeps two
 * checks from running at once across instances.
 */
class CheckHostAvailability extends AsyncTask<String, Void, Boolean> {

    private static boolean checkInProgress = false;
    private boolean continueWithCheck = true;

    @Override
    protected void onPreExecute() {
        // onPreExecute and onPostExecute both run on the main thread, so the static flag is only
        // read and written there.
        if(checkInProgress)
            continueWithCheck = false;
        else
            checkInProgress = true;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // A skipped check returns false without touching Util.isPingWorking.
        if( ! continueWithCheck ) {
            return false;
        }
        String host = params[0];


        try {
            // ping exits with 0 only when the single packet got a reply. waitFor blocks this
            // background thread until then; destroy then releases the process and its streams.
            Process ping = java.lang.Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", host});
            int returnVal = ping.waitFor();
            ping.destroy();
            Util.isPingWorking = (returnVal == 0);
        } catch (Exception e) {
            Util.isPingWorking = false;
            Log.i("WordTrek", "Exception in online status");
            Crashlytics.logException(e);
        }

        Log.i("WordTrek", "INTERNET CONNECTIVITY :" + Util.isPingWorking);
        return Util.isPingWorking;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Only the check that ran clears the flag; a skipped one leaves it to the running check.
        if(continueWithCheck)
            checkInProgress = false;
        continueWithCheck = true;
    }
}
