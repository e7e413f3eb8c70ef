package in.mellavo;

import android.os.AsyncTask;
import android.util.Log;

import in.mellavo.common.Analytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Arguments are URL, file name, post-processing (".gz" or "content") and an optional name for the
 * decompressed output (for "content", the variant). Nothing is fetched while the ping check
 * reports offline.
 */
class DownloadFile extends AsyncTask<String, String, String> {
    String postProcessing = null;
    String processedName = null;
    String gameDir = null;
    String fileName = null;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... info) {

        if(!Util.isPingWorking()) {
            return null;
        }

        String urlPath = info[0];
        Log.d("WordTrek", "Downloading file :: " + urlPath);
        fileName = info[1];
        postProcessing = info[2];

      if(info.length >= 4){
            processedName = info[3];
        }

        Util.checkAndCreateGameDir();
        gameDir = Util.getGameDirPath();

        // Keep only the file name when the path contains an environment directory.

        if( fileName.contains("staging")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
        if( fileName.contains("production")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }

        //Returns null, meaning not downloading the file.
        if(Util.fileExists(fileName) && fileName != null &&  !fileName.startsWith("quest.json") ) {
            Log.i("WordTrek", fileName+ ":: File exists, not downloading");
            return null;
        }
        Log.i("WordTrek","Downloading file = "+fileName);

        File output = new File(gameDir,fileName);
        // Canonical paths resolve "..", so a name like "../x" ends up outside gameDir and is
        // refused.
        if(!isInsideDir(gameDir, output)) {
            Log.i("WordTrek", fileName + ":: File is outside the game directory, not downloading");
            return null;
        }

        Util.downloadFile(output,urlPath);

        return null;
    }
    @Override
    protected void onPostExecute(String fileUrl) {
        if(postProcessing != null) {
            // Decompresses fileName into processedName and deletes the compressed copy. This runs
            // even when the download was skipped. A missing or non-gzip input makes the read
            // throw, and the exception is only logged.
            if (postProcessing.equals(".gz")) {
                try {
                    File input  = new File(gameDir, fileName);
                    File output = new File(gameDir, processedName);
                    if (!isInsideDir(gameDir, input) || !isInsideDir(gameDir, output)) {
                        return;
                    }
                    InputStream is = new FileInputStream(input);
                    GZIPInputStream zis;
                    try {
                        zis = new GZIPInputStream(new BufferedInputStream(is));
                    } catch (IOException e) {
                        // A non-gzip input fails here, before writeToStream could close it.
                        is.close();
                        throw e;
                    }

                    FileOutputStream fOut = new FileOutputStream(output);
                    Util.writeToStream(zis,fOut);
                    input.delete();
                } catch(Exception e) {
                    Analytics.logException(e);
                }
            } else if(postProcessing.equals("content")) {
                // processedName holds the variant; it is recorded once the file is there.
                try {
                    if (new File(gameDir, fileName).exists()) {
                        Flags flags = Flags.get();
                        flags.setContentVariant(processedName);
                        flags.save("download");
                    }
                } catch(Exception e) {
                    Analytics.logException(e);
                }
            }
        }
    }

    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir, ".").getCanonicalPath();
            String path = file.getCanonicalPath();
            // A separator is appended to the base first, so base "/data/game" does not accept
            // "/data/game2/x".
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
