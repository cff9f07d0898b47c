package elmero.music.util;

import android.util.Log;

/**
 * Log output of the music module.
 */
public class LogUtil {

	private static final String TAG = "music";

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/**
	 * Writes a caught exception with its stack trace to the error log.
	 */
	public static void saveErrorLog(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
