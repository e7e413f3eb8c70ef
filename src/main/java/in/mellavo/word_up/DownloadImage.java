/*
 * Downloads one image on a background thread, then tells the game or its JavaScript layer that it
 * has arrived. doInBackground takes a URL, a file name and an optional storage flag, picks the
 * directory and subfolder from the file name, skips ordinary images that already exist, and saves
 * the rest with Util.downloadFile. onPostExecute reads the storeFileName field that doInBackground
 * set, so each instance serves one execution.
 */
package in.mellavo.word_up;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.mellavo.Util;

import java.io.File;

class DownloadImage extends AsyncTask<String, String, String> {

	/**
	 * Written in doInBackground and read in onPostExecute, which runs after it on the UI thread;
	 * the empty default matches no branch of onPostExecute.
	 */
	String storeFileName = "";

	@Override
	protected String doInBackground(String... params) {

		String url = params[0];
		storeFileName = params[1];
		int storeFlag = 0; // 0 = store in internal memory

		// Only a third parameter equal to "1" selects external storage; a missing or different
		// third value keeps the internal image directory.
		if (params.length > 2) {
			if ("1".equals(params[2])) {
				storeFlag = 1;
			}
		}

		String filePath = Util.getImageDirPath();
		if (storeFlag == 1) {
			// Check if game specific folder is present on Sdcard.
			Util.checkAndCreateImageDir();
			filePath = Util.getExternalStoragePath();
		}

		File file;
		// Native ad images go into a nativeAds/ subfolder and, like puzzle previews, are fetched
		// again even when a copy exists; only other images get the existence check.
		if (storeFileName.contains("nativeadCover") || storeFileName.contains("nativeadIcon")) {
			Util.checkAndCreateDir(filePath + "nativeAds/");
			file = new File(filePath + "nativeAds/", storeFileName);
		} else if (storeFileName.contains("puzzle_preview.jpg")) {
			file = new File(filePath, storeFileName);
		} else {

			boolean imageExists = storeFlag == 1 ? Util.imageExistsExternalOrInternal(storeFileName, true)
					: Util.imageExistsExternalOrInternal(storeFileName, false);
			if (imageExists) {
				Log.i("WordTrek", "not downloading " + storeFileName);
				return null;
			}

			file = new File(filePath, storeFileName);
		}

		// download file
		try {
			// A failed download is only printed, and onPostExecute still runs afterwards, so the
			// callbacks below fire whether or not the file was written.
			Util.downloadFile(file, url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String file_url) {
		if (storeFileName.equals("puzzle_preview.jpg")) {
			try {
				Game gameObj = Game.get();
				Flags flagsObj = Flags.get();
				// Stores the current puzzle number as the last downloaded puzzle and saves the
				// flags.
				flagsObj.setLastPuzDownload(gameObj.getPuzzleNum());
				flagsObj.save("download");
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
		else if (storeFileName.contains("nativeadCover")) {
			try{
				Log.d("WordTrek","native ads cover downloaded");
				String placement_type = storeFileName.split("@")[0];
				String callbackFnName = "";
				if ("native_ads_exit".equals(placement_type)) {
					callbackFnName = "exitConfirmPopupObj.showNativeCoverImage";
				} else if ("native_ads".equals(placement_type)) {
					callbackFnName = "wotdLayerObj.showNativeCoverImage";
				}
				if(!"".equals(callbackFnName)){
					Util.sendJSCallBack(callbackFnName,Util.getImageDirPath() + "nativeAds/" + storeFileName);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}else if(storeFileName.contains("nativeadIcon")){
			try{
				Log.d("WordTrek","native ads icon image downloaded");
				String placement_type = storeFileName.split("@")[0];
				String callbackFnName = "";
				if ("native_ads_exit".equals(placement_type)) {
					callbackFnName = "exitConfirmPopupObj.showNativeAdIcon";
				} else if ("native_ads".equals(placement_type)) {
					callbackFnName = "wotdLayerObj.showNativeAdIcon";
				}
				if(!"".equals(callbackFnName)){
					Util.sendJSCallBack(callbackFnName,Util.getImageDirPath() + "nativeAds/" + storeFileName);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
}
