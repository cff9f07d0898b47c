/*
 * Gates calls to android.util.Log behind one static threshold set by setLogLevel. Each method logs
 * only when the threshold is strictly below the message's own priority. The default Log.INFO
 * therefore lets warnings and errors through but suppresses info and debug. The untagged variants
 * use a fixed tag.
 */
package app.auth;

import android.util.Log;

/**
 * 日志输出工具类
 */
public final class SdkLog {
	/**
	 * Lower values admit more messages; e.g. Log.VERBOSE (2) enables every method, since 2 is
	 * below DEBUG (3).
	 */
	private static int level = Log.INFO;

	/**
	 * @param logLevel
	 *            设置日志级别
	 */
	public static void setLogLevel(int logLevel) {
		level = logLevel;
	}

	public static void debug(String msg) {
		debugTagged("EXAMPLE_SDK", msg);
	}

	public static void debugTagged(String tag, String msg) {
		if (level < Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void errorTaggedWithThrowable(String tag, String msg,
			Throwable tr) {
		if (level < Log.ERROR) {
			Log.e(tag, msg, tr);
		}
	}

	public static void warnWithThrowable(String msg, Throwable tr) {
		if (level < Log.WARN) {
			Log.w("EXAMPLE_SDK", msg, tr);
		}
	}

	public static void info(String msg) {
		infoTagged("EXAMPLE_SDK", msg);
	}

	public static void infoTagged(String tag, String msg) {
		if (level < Log.INFO) {
			Log.i(tag, msg);
		}
	}

	public static void errorWithThrowable(String msg, Throwable tr) {
		if (level < Log.ERROR) {
			Log.e("EXAMPLE_SDK", msg, tr);
		}
	}

	public static void warn(String msg) {
		warnTagged("EXAMPLE_SDK", msg);
	}

	public static void warnTagged(String tag, String msg) {
		if (level < Log.WARN) {
			Log.w(tag, msg);
		}
	}

	public static void error(String msg) {
		errorTagged("EXAMPLE_SDK", msg);
	}

	public static void errorTagged(String tag, String msg) {
		if (level < Log.ERROR) {
			Log.e(tag, msg);
		}
	}
}
