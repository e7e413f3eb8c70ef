/*
 * Downloads a puzzle JSON file picked by a variant string and saves it to one fixed cache file in
 * the image directory. It runs off the main thread as an AsyncTask. The variant is stored in Flags
 * under "content" only after the body has been written. The pre-execute, progress and post-execute
 * hooks do nothing, and the task always returns null.
 */
package in.mellavo.word_up;

import android.os.AsyncTask;
import android.util.Log;

import in.mellavo.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ContentDownloader extends AsyncTask<String, String, String> {

    protected void onPreExecute() {

    }

    protected String doInBackground(String... params) {
        // Only the first argument is read, so executing the task with no arguments fails here,
        // before the try block.
        String variant  = params[0];
        String path;
        // "control", in any letter case, maps to the base file. Any other value, such as
        // "variant_2", maps to wf_puzzles_2.json.
        if(variant.equalsIgnoreCase("control")) {
            path = "puzzles/wf_puzzles.json";
        }
        else {
            // the last character of the variant selects the puzzle file
            String fileIndex = variant.substring(variant.length() - 1);
            path = "puzzles/wf_puzzles_" + fileIndex + ".json";
        }


        String imageCacheDirPath = Util.getImageDirPath();
        // Every variant writes to this same file name, so each download overwrites the last one.
        File cacheFile = new File(imageCacheDirPath, "wf_puzzles_current.json");
        String imageUrl = "https://downloads.example/misc_web_server/wordup/" + path;

        Util.log("file path variant:" + variant + " path:" + imageUrl);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(imageUrl);

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            Util.log("Downloading content for file " + imageUrl);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // A non-200 status is logged, and neither the body is saved nor the variant recorded.
            if(statusCode != HttpURLConnection.HTTP_OK) {
                Log.i("WordUp", "Error:" + statusCode +	" while retrieving content file from " + imageUrl);
                // The finally block still runs, but no stream has been opened yet.
                return null;
            }

            HttpEntity httpEntity = httpResponse.getEntity();
            if(httpEntity != null) {
                is = httpEntity.getContent();
                // The whole body is read into memory before the file is opened. If this read
                // throws, the existing cache file is left untouched.
                byte[] imageByteArray = Util.getByteArrayFromInputStream(is);
                ByteArrayInputStream bais = new ByteArrayInputStream(imageByteArray);
                fos = new FileOutputStream(cacheFile.getPath());
                int inByte;
                int bufferSize = 30000;
                byte[] byteBuffer = new byte[bufferSize];
                // The in-memory bytes are copied in chunks of 30000; the last read returns fewer
                // bytes and then -1.
                while((inByte = bais.read(byteBuffer)) != -1) {
                    fos.write(byteBuffer, 0, inByte);
                }
                // A write that throws skips this step, so the saved variant changes only after the
                // whole body has been written.
                Flags flag = Flags.get();
                flag.setContentVariant(variant);
                flag.save("content");
            }
        }
        catch(Exception exception) {
            // Any failure, including a network error, is only printed. The task then returns null,
            // just as on success.
            exception.printStackTrace();
        }
        finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    protected void onProgressUpdate(String... progress) {

    }

    @Override
    protected void onPostExecute(String file_url) {

    }
}
