/*
 * Downloads one image on a background thread, into the internal image directory or into external
 * storage when the third argument is "1", and then signals completion. Native-ad cover and icon
 * names go into a nativeAds subfolder and are fetched without an existence check, as are names
 * containing puzzle_preview.jpg. Any other name is skipped if it already exists. Each target must
 * resolve inside the chosen directory before Util.downloadFile writes it and its path enters the
 * JavaLocalStorage image cache. onPostExecute then records the puzzle number for the preview, or
 * routes a native-ad image to a JS screen chosen by the name's prefix before "@".
 */
package in.mellavo;

import android.os.AsyncTask;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.word_up.JavaLocalStorage;

import java.io.File;
import java.io.IOException;

class DownloadImage extends AsyncTask<String, String, String> {
     /**
      * Kept as fields so onPostExecute sees the name and the directory doInBackground settled on,
      * including the external path.
      */
     String storeFileName = "";
     String imgDir = "";

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... info) {
        String urlPath = info[0];
        storeFileName = info[1];
        boolean extenal = false;

        // Exactly two arguments means internal storage; with more, only an exact "1" selects
        // external storage.
        if(info.length == 2){
           extenal = false;
        } else if(info.length > 2){
            if("1".equals(info[2])){
                extenal = true;
            } else {
                extenal = false;
            }
        }


        File output = null;

        imgDir = Util.getImageDirPath();
        if(extenal) {
            Util.checkAndCreateExternalDir();
            imgDir = Util.getExternalStoragePath();
        }

        String nativeAdFolder = "nativeAds/";

        if(storeFileName.contains("nativeadCover") || storeFileName.contains("nativeadIcon")) {
            Util.checkAndCreateDir(imgDir + nativeAdFolder);
            output = new File(imgDir + nativeAdFolder, storeFileName);
            // Checked against the subfolder itself, which is stricter than the imgDir check that
            // follows.
            if(!isInsideDir(imgDir + nativeAdFolder, output)) {
                return null;
            }
        }else if(storeFileName.contains("puzzle_preview.jpg")){
             output = new File(imgDir, storeFileName);
        } else {

            boolean fileExists = false;

            if(extenal){
                if(Util.imageExistsExternalOrInternal(storeFileName, true)){
                    fileExists = true;
                }
            } else {
                if(Util.imageExistsExternalOrInternal(storeFileName, false)){
                    fileExists = true;
                }
            }

            if(fileExists) {
                Log.i("WordTrek", "not downloading " + storeFileName);
                return null;
            }

            output = new File(imgDir,storeFileName);
        }

        // A name such as "../x.png" whose canonical path leaves imgDir is neither downloaded nor
        // cached.
        if(!isInsideDir(imgDir, output)) {
            Log.i("WordTrek", "not downloading " + storeFileName);
            return null;
        }

        // A download or cache failure is only printed; onPostExecute still runs afterwards.
        try {
            Util.downloadFile(output,urlPath);
            JavaLocalStorage.get().addImageToCache(output.getPath());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String fileUrl) {
        // Matched exactly, unlike the contains test in doInBackground, so a longer name containing
        // it gets no puzzle record.
        if(storeFileName.equals("puzzle_preview.jpg")) {
            try {
                Game g = Game.get();
                Flags flags = Flags.get();
                flags.setLastPuzDownload(g.getPuzzleNum());
                flags.save("download");
            } catch(Exception e) {
                Analytics.logException(e);
            }
       } else if(storeFileName.contains("nativeadCover")){
            try{
                Log.d("WordTrek", "native ads cover downloaded");
                String expName = storeFileName.split("@")[0];
                String jsbCallbackFunction = "";
                if("native_ads_exit".equals(expName)){
                    jsbCallbackFunction = "exitConfirmPopupObj.showNativeCoverImage";
                } else if("native_ads".equals(expName)){
                    jsbCallbackFunction = "wotdLayerObj.showNativeCoverImage";
                }

                if(!"".equals(jsbCallbackFunction))
                    Util.sendJSCallBack(jsbCallbackFunction, imgDir + "nativeAds/" + storeFileName);
            } catch (Exception e){
               e.printStackTrace();
            }

        } else if(storeFileName.contains("nativeadIcon")){
           try{
               Log.d("WordTrek", "native ads icon image downloaded");
               String expName = storeFileName.split("@")[0];
               String jsbCallbackFunction = "";
               if("native_ads_exit".equals(expName)){
                   jsbCallbackFunction = "exitConfirmPopupObj.showNativeAdIcon";
               } else if("native_ads".equals(expName)){
                   jsbCallbackFunction = "wotdLayerObj.showNativeAdIcon";
               }

               if(!"".equals(jsbCallbackFunction))
                  Util.sendJSCallBack(jsbCallbackFunction, imgDir + "nativeAds/" + storeFileName);
           } catch (Exception e){
                e.printStackTrace();
           }

        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The base
     * gets a trailing separator so a sibling such as /imgs2 does not pass for /imgs. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir, ".").getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
