package elmero.music.util;

import java.util.Locale;

/**
 * Play times (milliseconds) as text.
 */
public class TimeUtil {

	/**
	 * 125000 ms gives "02:05"; minutes go past 59 instead of adding hours.
	 */
	public static String formatMMSS(long millis) {
		long seconds = Math.max(0, millis) / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 3725000 ms gives "01:02:05".
	 */
	public static String formatHHMMSS(long millis) {
		long seconds = Math.max(0, millis) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}
