/*
 * Downloads a file into the game directory unless it is already there, then optionally unpacks a
 * .gz copy once the task finishes. Parameters are URL, file name, post-processing mode and, for
 * ".gz", the unpacked name. The fields carry those values from doInBackground to onPostExecute.
 * When the ping check fails, the fields stay null, so onPostExecute does nothing.
 */
package in.mellavo.word_up;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.mellavo.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

class DownloadFile extends AsyncTask<String, String, String> {
    String postProcessing = null;
    String processedName = null;
    String gameDir = null;
    String fileName = null;
    @Override
    protected void onPreExecute() {
    }
    @Override
    protected String doInBackground(String... f_url) {

        //return directly if the ping fails
        boolean isOnline = Util.isPingWorking();
        if(!isOnline)
            return null;

        String targetUrl = f_url[0];
        Log.d("WordTrek", "Downloading file :: " + targetUrl);
        fileName = f_url[1];
        postProcessing = f_url[2];
        // The fourth parameter is optional. Without it, processedName stays null, and ".gz"
        // unpacking then fails when it builds the target file.
        if(f_url.length>=4)
            processedName = f_url[3];

        Util.checkAndCreateGameDir();
        gameDir = Util.getGameDirPath();
        String returnFileName = "";
        // A name containing "staging" or "production" is cut to its last path segment. For
        // example, "staging/words.json.gz" is saved as "words.json.gz".
        if(fileName.contains("staging")) {
            returnFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            fileName = returnFileName;
        }
        if(fileName.contains("production")) {
            returnFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            fileName = returnFileName;
        }

        // An existing file is not downloaded again, except names starting with "quest.json", which
        // are always fetched.
        if (Util.fileExists(fileName) && fileName!=null && !fileName.startsWith("quest.json")) {
            Log.i("WordTrek", fileName + ":: File exists, not downloading");
            return null;
        }

        Log.i("WordTrek", "Downloading file = "+ fileName);
        File f = new File(gameDir, fileName);
        Util.downloadFile(f, targetUrl);

        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
        if(postProcessing==null) {

        } else if(postProcessing.equals(".gz")) {
            FileInputStream fis = null;
            try {
                File zipFile = new File(gameDir, fileName);
                fis = new FileInputStream(zipFile);
                BufferedInputStream bis = new BufferedInputStream(fis);
                GZIPInputStream zis = new GZIPInputStream(bis);
                // With processedName null, File(String, String) throws NullPointerException. The
                // catch logs it, and the compressed file is kept.
                File temp = new File(gameDir, processedName);
                Util.writeToStream(zis, new FileOutputStream(temp));
                zipFile.delete(); //delete the zip
            } catch(Exception ex) {
                Crashlytics.logException(ex);
            } finally {
                // writeToStream closes the streams; this also closes the file when unpacking
                // fails before it.
                try {
                    if(fis != null)
                        fis.close();
                } catch(IOException ex) {
                    Crashlytics.logException(ex);
                }
            }
        } else if(postProcessing.equals("content")) {

        }
    }
}
