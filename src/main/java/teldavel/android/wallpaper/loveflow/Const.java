package teldavel.android.wallpaper.loveflow;

import android.util.Log;

public class Const {
	// Set by InitStatusActivity: true after OK, false after Cancel.
	public static boolean INIT_STATE = false;

	public static void Log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
