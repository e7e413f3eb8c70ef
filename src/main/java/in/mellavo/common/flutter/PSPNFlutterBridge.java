/*
 * Routes method-channel calls from the Dart side to native handlers, passing their arguments to
 * the game-specific and utility helpers and answering each recognised call through the Result.
 * handleDartCall returns false for an unknown method name and leaves the Result untouched, so the
 * caller can offer the call to another handler.
 */
package in.mellavo.common.flutter;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.PSUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class PSPNFlutterBridge {
    public static boolean handleDartCall(MethodCall call, MethodChannel.Result result) {
        boolean handled = true;
        switch (call.method) {
            case "onPspnModuleInteracted":
                String method = call.argument("method");
                String args = call.argument("args");
                GameSpecific.sendCallBack(method, args );
                result.success(null);
                break;
            case "gettingSharedData":
                String androidBundleIds = call.argument("androidBundleIds");
                String androidGameIds = call.argument("androidGameIds");
                PSPNGameSpecific.gettingSharedData(androidBundleIds,androidGameIds);
                result.success(null);
                break;
            case "shareDataBetweenGames":
                String allGamesDataJson = call.argument("allGamesData");
                String crossGameValues = call.argument("crossGameProgress");
                PSPNGameSpecific.shareDataBetweenGames(allGamesDataJson,crossGameValues);
                result.success(null);
                break;
            case "getInstalledApps":{
                String bundleIdsStr = call.argument("bundleIds");
                // The split limit of -1 keeps trailing empty fields, so "a,b," gives three
                // entries; the loop pairs the bundle id at index i with the game id at the same
                // index of the second list.
                String[] bundleIdsArray = bundleIdsStr.split(",",-1);

                String gameIdsStr = call.argument("gameIds");
                String[] gameIdsArray = gameIdsStr.split(",",-1);
                List<String> installedGameIds = new ArrayList<String>();
                for(int i=0;i<bundleIdsArray.length;i++)
                {
                    String bundleId = bundleIdsArray[i];
                    if(PSUtil.isAppInstalled(bundleId)) {
                        installedGameIds.add(gameIdsArray[i]);
                    }
                }

                // The reply lists the game ids whose bundle is installed, in input order, or is an
                // empty list if none is. For example, bundleIds "com.a,com.b" with gameIds "1,2"
                // and only com.b installed gives ["2"].
                result.success(installedGameIds);
            }
            break;
            case "updateQuestNotifs":
            {
                int dailyQuestUnlockTime = call.argument("dailyQuestUnlockTime");
                boolean shouldShowDailyQuestNotif = call.argument("shouldShowDailyQuestNotif");
                boolean isDailyQuestCompleted = call.argument("isDailyQuestCompleted");

                PSPNGameSpecific.saveNotifData(dailyQuestUnlockTime,shouldShowDailyQuestNotif,isDailyQuestCompleted);
                result.success(null);
            }
            break;
            case "launchAnotherApp":
            {
                String bundleId = call.argument("bundleId");
                PSUtil.launchAnotherGame(bundleId);
                result.success(null);
            }
            break;
            default:
                // No reply is sent here; returning false leaves the unhandled call to whoever
                // invoked this method.
                handled = false;
                break;
        }
        return handled;
    }
}
