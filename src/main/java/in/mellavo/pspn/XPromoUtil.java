/*
 * Static helpers for a contact book, messaging intents and syncing progress across sibling games.
 * Static activity and context must be set through setActivity or setContext before use.
 * shareDataBetweenGames stores this game's data through DBHelper. gettingSharedData queries each
 * sibling game's content provider, keeps the newest row and pushes it to both the JS layer and
 * Flutter. FetchContacts builds one entry per contact id, preferring mobile numbers and prefixing
 * the dial code from GetCountryZipCode.
 */
package in.mellavo.pspn;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class XPromoUtil {
    /**
     * Keys of the per-contact map built by FetchContacts and read by FetchContactPhotosTask.
     */
    private final static String NAME = "NAME";
    private final static String STARRED = "STARRED";
    private final static String TYPE = "TYPE";
    private final static String NUMBER = "NUMBER";
    /**
     * Shared static state: openSmsWithContact needs activity, while the other helpers only need
     * context.
     */
    private static Activity activity = null;
    private static Context context = null;

    /**
     * Setting the activity also sets context, so one call covers both.
     */
    public static void setActivity(Activity act) {
        activity = act;
        context = act;
    }

    public static void setContext(Context con) {
        context = con;
    }

    public static void showContactBook() {
        // RequestForContactsPermission returns an empty string here, so the JS callback receives
        // "".
        String allContacts = RequestForContactsPermission();
        PSPNGameSpecific.sendJSCallBack("contactBookObj.showContactBook",allContacts);
    }

    /**
     * Expects a map shaped like FetchContacts' result, keyed by contact id with a NUMBER entry,
     * and saves each available contact photo as a file named after the number, e.g.
     * "+15551234567.png".
     */
    private static class FetchContactPhotosTask extends AsyncTask<HashMap,Void,Void> {
        @Override
        protected Void doInBackground(HashMap... arg) {
            Map<String, String> photoMap = new HashMap<String, String>();
            HashMap<String, HashMap<String, String>> phoneContactsMap = (HashMap<String, HashMap<String, String>>) arg[0];
            for (Map.Entry<String, HashMap<String, String>> entry : phoneContactsMap.entrySet()) {
                String contactId = entry.getKey();
                HashMap<String, String> info = entry.getValue();

                // Builds the contact's photo sub-URI; Long.parseLong throws on a non-numeric key,
                // which ends the whole task.
                Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)),
                            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
                );
                Cursor cursor = context.getContentResolver().query(
                        photoUri,
                        new String[]{ContactsContract.Contacts.Photo.PHOTO},
                        null,
                        null,
                        null
                );
                if (cursor != null) {
                    // Contacts without a photo give no row and are skipped.
                    if (cursor.moveToFirst()) {
                        byte[] data = cursor.getBlob(0);

                        // Naming by number means two contacts sharing a number write the same
                        // file, the later one winning.
                        String fileName = info.get(NUMBER)+".png";
                        Log.d("WordTrek", "in photo function 3 contactId:" + fileName);

                        PSPNGameSpecific.saveFileAs(fileName,data);
                    }
                    cursor.close();
                }
            }
            if(photoMap.size()>0){
                JSONObject photoMapObj = new JSONObject(photoMap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * msgBody is URL-encoded into the query string and setPackage limits the intent to WhatsApp.
     * resolveActivity returns null when the app is not installed, in which case nothing starts.
     * NEW_TASK is needed because context may not be an Activity.
     */
    private static void openWhatsAppWithPhone(String msgBody, String fullPhNum) {
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            String url = "https://api.whatsapp.com/send?phone="+ fullPhNum +"&text=" + URLEncoder.encode(msgBody, "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (i.resolveActivity(packageManager) != null) {
                context.startActivity(i);
            }
        } catch (Exception e){
            e.printStackTrace();
            PSPNGameSpecific.logException(e);
        }
    }

    /**
     * Returns false immediately when no activity was set. The msgBody argument goes into the
     * "address" extra and title into "sms_body".
     */
    public static boolean openSmsWithContact(String title, String msgBody) {
        if(activity == null) return false;
        PSPNGameSpecific.setContext(activity);
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:"));
            smsIntent.putExtra("address", msgBody);
            smsIntent.putExtra("sms_body", title);
            activity.startActivity(smsIntent);
            return true;
        }
        catch (Exception e) {
            // Reached for example when no app handles sms: intents; the user sees a retry message
            // and false is returned.
            PSPNGameSpecific.showMessage("Unable to complete action. Please try again in some time.");
        }
        return false;
    }

    public static boolean CheckForContactsPermission() {
        // Always reports the permission as not granted.
        return false;
    }

    public static String RequestForContactsPermission() {
        // Always returns an empty string, so no contacts are reported.
        return "";
    }

    /**
     * Uses the SIM country ISO when it is two letters, else the default locale country. Then it
     * returns the first field of the first array entry whose second field matches; e.g. a SIM
     * country of "in" becomes "IN" and matches an entry "91,IN", giving "91". Returns "" when
     * nothing matches.
     */
    public static String GetCountryZipCode() {
        String CountryZipCode = "";

        String[] codesList = context.getResources().getStringArray(XPromoConstants.CountryCodes);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String CountryID = manager.getSimCountryIso().toUpperCase();
        if (CountryID != null && CountryID.length() == 2)
        {}
        else {
            CountryID = Locale.getDefault().getCountry();
        }

        for (int i = 0; i < codesList.length; i++) {
            // An entry with no comma has no g[1] and throws here.
            String[] g = codesList[i].split(",");
            if (g[1].trim().equals(CountryID.trim())) {
                CountryZipCode = g[0];
                break;
            }
        }
        return CountryZipCode;

    }

    public static HashMap FetchContacts() {
        HashMap phoneContactsMap;

        // If no dial code is found this is just "+", which the check below uses to skip prefixing.
        String CountryZipCode = "+" + GetCountryZipCode();

        StringBuilder allContactsString = new StringBuilder("");
        HashMap<String, HashMap<String, String>> phoneContactsMap1 = new HashMap<String, HashMap<String, String>>();
        ContentResolver cr = context.getContentResolver();
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.STARRED},
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ?",
                new String[]{"1"},
                null);
        int counter = 0;

        String sid;
        if (phones != null && phones.getCount() > 0) {
            while (phones.moveToNext()) {
                sid = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                // Names containing the "::" or ";;" separators are dropped because they would
                // break the joined contact string built below.
                if (name == null || name.contains("::") || name.contains(";;"))
                    continue;

                // An empty display name is shown as "#".
                if (name.equals(""))
                    name = "#";

                String starred = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // stripSeparators drops spaces, dashes and brackets; e.g. "(555) 123-4567" becomes
                // "5551234567", then "+915551234567" with dial code "+91". Numbers already holding
                // "+" are left as is.
                phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
                if (phoneNumber == null || phoneNumber.isEmpty()) {
                    continue;
                } else if (!phoneNumber.contains("+") && !CountryZipCode.equals("+")) {
                    phoneNumber = CountryZipCode + phoneNumber;
                }
                int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                // The first row seen for a contact id creates its entry; counter counts distinct
                // contacts.
                if (!phoneContactsMap1.containsKey(sid)) {
                    counter++;
                    phoneContactsMap1.put(sid, new HashMap<String, String>());

                    phoneContactsMap1.get(sid).put(NAME, name);
                    phoneContactsMap1.get(sid).put(STARRED, starred);
                    phoneContactsMap1.get(sid).put(TYPE, String.valueOf(type));
                    phoneContactsMap1.get(sid).put(NUMBER, phoneNumber);
                } else {
                    // Prefer mobile numbers
                    if (!phoneContactsMap1.get(sid).get(TYPE).equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)))
                    {
                        if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        {
                            phoneContactsMap1.get(sid).put(TYPE, String.valueOf(type));
                            phoneContactsMap1.get(sid).put(NUMBER, phoneNumber);
                        }
                    }
                }
            }
        }
        if (phones != null) {
            phones.close();
        }

        phoneContactsMap = new HashMap<String, HashMap<String, String>> ();

        for (Map.Entry<String, HashMap<String, String>> entry : phoneContactsMap1.entrySet()) {
            HashMap<String, String> info = entry.getValue();
            String contactId = entry.getKey();

            // Joins entries as number::name::starred with ";;" between them, e.g.
            // "+915551234567::Alex::1;;+15551230000::#::0", in HashMap iteration order.
            if(!allContactsString.toString().equals("")){
                allContactsString.append(";;");
            }
            allContactsString.append(info.get(NUMBER));
            allContactsString.append("::");
            allContactsString.append(info.get(NAME));
            allContactsString.append("::");
            allContactsString.append(info.get(STARRED));
        }

        // Returns the map keyed by contact id, empty when the query yields no rows or null.
        return phoneContactsMap1;
    }


    /**
     * The row is stamped in seconds; gettingSharedData in any game compares these stamps to pick
     * the newest. Errors are logged only.
     */
    public static void shareDataBetweenGames(String dataToShare, String crossGameProgess) {

        try {
            DBHelper dbHelper = new DBHelper(context);
            dbHelper.insertContact(dataToShare, getCurrentTimestamp(), crossGameProgess);
        }
        catch (Exception e) {
            PSPNGameSpecific.logException(e);
        }
    }




    /**
     * Optional overrides are parallel comma-separated lists, e.g. "a.b,c.d" and "9,11". They
     * replace the defaults only when both are non-empty and have equal lengths, and each id must
     * parse as an integer.
     */
    public static void gettingSharedData(String android_package_ids_list_str, String android_game_ids_list_str) {

        long lastUpdateValue = 0;
        long lastUpdate = 0;
        String allGamesData = "";
        String allGamesDataFinal = "";
        String crossGameProgressFinal = "";
        String crossGameProgress = "";
        int game_id = 0;
        String[] androidPackageIdsList = XPromoConstants.PSGamesPackageIds;
        int[] androidGameIdsList = XPromoConstants.PSGAMEIDS;


        if (!android_package_ids_list_str.equals("") && !android_game_ids_list_str.equals("")) {
            // The -1 limit keeps trailing empty fields, so "9," yields two entries and the length
            // comparison stays honest.
            String[] tmp_android_game_ids_list = android_game_ids_list_str.split(",", -1);
            String[] tmp_android_package_ids_list = android_package_ids_list_str.split(",", -1);

            if (tmp_android_game_ids_list.length > 0 && tmp_android_game_ids_list.length == tmp_android_package_ids_list.length) {
                androidPackageIdsList = tmp_android_package_ids_list;
                int[] int_android_game_ids_list = new int[tmp_android_game_ids_list.length];
                for(int i = 0; i < tmp_android_game_ids_list.length; i++){
                    int_android_game_ids_list[i] = Integer.parseInt(tmp_android_game_ids_list[i]);
                }
                androidGameIdsList = int_android_game_ids_list;

            }
        }
        for (int i = 0; i < androidGameIdsList.length; i++) {
            try {

                // Each game's provider authority is its package id plus ".PROVIDER"; the game id
                // is passed as a selection argument with no selection clause.
                String ContentUriString = "content://" + androidPackageIdsList[i] + ".PROVIDER";
                Uri uri = Uri.parse(ContentUriString);
                String[] projection = null;
                String selection = null;
                String[] selectionArgs = new String[]{Integer.toString(androidGameIdsList[i])};
                String sortOrder = null;
                ContentResolver cr = context.getContentResolver();
                Cursor cursor = null;
                try {
                     cursor = cr.query(uri ,projection, selection ,selectionArgs,sortOrder);

                }
                catch (Exception e) {
                        Log.d("this is sql content ", e.toString() +" "+ androidGameIdsList[i]);
                    }
                // Each game's provider exposes a single shared row
                if(cursor != null && cursor.moveToNext()) {
                    // A provider lacking a column gives index -1 here, which throws into the outer
                    // catch and skips that game.
                    allGamesData = cursor.getString(cursor.getColumnIndex("allGamesData"));
                    lastUpdate = cursor.getLong(cursor.getColumnIndex("lastUpdate"));
                    crossGameProgress = "";
                    try {
                        crossGameProgress = cursor.getString(cursor.getColumnIndex("crossGameProgress"));
                    } catch (Exception e) {
                        PSPNGameSpecific.logException(e);
                    }
                    // Strict comparison: ties keep the earlier game, and rows with lastUpdate 0 or
                    // less are never chosen. E.g. game 9 at 100 and game 11 at 250 gives game_id
                    // 11.
                    if (lastUpdate > lastUpdateValue) {
                        allGamesDataFinal = allGamesData;
                        lastUpdateValue = lastUpdate;
                        crossGameProgressFinal = crossGameProgress;
                        game_id = androidGameIdsList[i];
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            catch (Exception e) {

                Log.d("Not data shared", e.toString() +" "+ androidGameIdsList[i]);
            }
        }

        // When no game returns a row, this carries empty strings, game_id 0 and last_update 0.
        JSONObject dataSharingObj = new JSONObject();
        try {
            dataSharingObj.put("allGamesData", allGamesDataFinal);
            dataSharingObj.put("crossGameProgress", crossGameProgressFinal);
            dataSharingObj.put("game_id", game_id);
            dataSharingObj.put("last_update", lastUpdateValue);
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
            Log.i("WordTrek","Exception while updating data sharing obj");
        }
        // The same payload goes to the JS callback and, wrapped with route, action and controller,
        // to Flutter; params is a JSON string, not a nested object.
        PSPNGameSpecific.sendJSCallBack("questsObj.executingFunctionsAfterGettingSharedData", dataSharingObj.toString());

        JSONObject sharedDataObj = new JSONObject();
        try {
            sharedDataObj.put("route", "pspn");
            sharedDataObj.put("action", "processSharedData");
            sharedDataObj.put("controller", "quests");
            sharedDataObj.put("params", dataSharingObj.toString());
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
            Log.i("WordTrek","Exception while adding flutter parameters to data sharing obj");
        }
        FlutterBridge.sendDataToFlutterModule(sharedDataObj.toString(), false);

    }
    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimestamp() {
        // Integer division truncates to whole seconds, e.g. 1234567 ms becomes 1234.
        return getCurrentTimestampMs() / 1000;
    }

}
