package in.mellavo.word_up;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.mellavo.Util;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class TimeChangeReceiver extends BroadcastReceiver {

	private static long systemTime = -1, systemUpTime = -1;
	private int changeThreshold = 2; //value in minutes

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("WordTrek", "Time change receiver called");
		try {

			if(intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)){
					long curTime = Util.getCurrentTimestamp(),
							curUptime = Util.getCurrentTimestampSystemAlive();
					
					// The baseline lives in static fields, so it lasts only as long as the
					// process. The first broadcast after a restart sets it, leaving systemUpTimeChange at 0
					// and forcing the adjustment path.
					if(systemUpTime == -1) {
						systemUpTime = curUptime;
						systemTime = curTime;
					}
					long systemUpTimeChange = curUptime - systemUpTime;
					long systemTimeChange = curTime - systemTime;

					Log.d("WordTrek", "systemTimeChange = " + systemTimeChange + ", systemUpTimeChange = " + systemUpTimeChange);

					// Wall clock and uptime should advance together, so a gap over changeThreshold
					// minutes means the clock was set by hand. The *60 treats both timestamps as
					// seconds. For example, 600 s of uptime against 900 s of wall time gives 300 >
					// 120, so the game adjusts.
					if((Math.abs(systemUpTimeChange - systemTimeChange) > changeThreshold * 60) || (systemUpTimeChange == 0)) {
						Cocos2dxLocalStorage.setContext(context);
						Cocos2dxLocalStorage.init("jsb.sqlite", "data");
						Game.setContext(context);
						Flags.setContext(context);
						Util.setContext(context);
	
						Game game = Game.get();
						game.adjustForTimeChange();
						// The wall-clock baseline takes on this change, so later broadcasts do not
						// count it again.
						systemTime = curTime - systemUpTimeChange;
					}

			} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				Cocos2dxLocalStorage.setContext(context);
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Game.setContext(context);
				Flags.setContext(context);
				Util.setContext(context);
				Track.setContext(context);
				Game game = Game.get();
				Track t = Track.get();
				game.adjustForPhoneRestart();
				Util.setupDailyAlarm();
				Util.setupPushNotifsAlarm(context);
				Track.trackCounter("debug", "reboot", "", "", "", "", "", "0", "");
				t.save();
				t.syncTracking();
			}
		} catch (Exception e) {
			// Every failure is logged and swallowed so the receiver itself never throws.
			Crashlytics.logException(e);
		}
	}
}
