package in.mellavo;

import android.os.AsyncTask;
import android.util.Log;

import in.mellavo.common.Analytics;

// Pings the given host to check internet connectivity.
class CheckHostAvailability extends AsyncTask<String, Void, Boolean> {

    /**
     * Static so it is shared by all instances. It is set in onPreExecute and cleared in
     * onPostExecute, both on the UI thread.
     */
    private static boolean checkInProgress = false;

    private boolean continueWithCheck = true;

    @Override
    protected void onPreExecute() {
        //checkInProgress is for making sure we do not do two pings.
        if(checkInProgress){
            // This task then skips the ping and returns false without touching Util.isPingWorking.
            continueWithCheck = false;
        }
        checkInProgress = true;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if(!continueWithCheck) {
            return false;
        }
        String url = params[0];
        try {
            // A single ping exiting with code 0 counts as online. Any other exit code or any
            // exception counts as offline. destroy then releases the process and its streams.
            Process ping = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", url});
            Util.isPingWorking = (ping.waitFor() == 0);
            ping.destroy();
        } catch(Exception ex){
            // Error on making the connection
            Util.isPingWorking = false;
            Log.i("WordTrek","Exception in online status");
            Analytics.logException(ex);
        }

        Log.i("WordTrek","INTERNET CONNECTIVITY :" + Util.isPingWorking );
        return Util.isPingWorking;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // Only the check that ran clears the flag; a skipped one leaves it to the running check.
        if(continueWithCheck)
            checkInProgress = false;
        continueWithCheck = true;
    }
}
