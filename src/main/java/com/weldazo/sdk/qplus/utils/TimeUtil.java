package com.weldazo.sdk.qplus.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of chat messages, which the chat service gives in seconds.
 */
public class TimeUtil {
    public static String secondsToStringFromServer(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
