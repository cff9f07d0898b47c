package elmero.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as "yyyy-MM-dd HH:mm:ss" for logs. */
public final class TimeUtil {
    private TimeUtil() {
    }

    public static String formatDate(Date date) {
        return date == null ? "null" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }
}
