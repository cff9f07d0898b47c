package com.zendarel.voiceads.utils.url;

import org.json.JSONArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tracking URLs may hold macros, placeholders of the form __NAME__ that are filled in when the URL
 * is used: __TS__ (time in ms), __TS_S__ (time in s); any other macro is left empty.
 */
public class AdUrlUtil {
    private static final Pattern MACRO = Pattern.compile("__([A-Z0-9_]+?)__");

    public static boolean isMacroUrl(String url) {
        return url != null && MACRO.matcher(url).find();
    }

    public static boolean containsMacroUrl(JSONArray urls) {
        if (urls == null) {
            return false;
        }
        for (int i = 0; i < urls.length(); i++) {
            if (isMacroUrl(urls.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public static String resolveUrl(String url) {
        if (url == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        Matcher m = MACRO.matcher(url);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value;
            if ("TS".equals(name)) {
                value = String.valueOf(now);
            } else if ("TS_S".equals(name)) {
                value = String.valueOf(now / 1000);
            } else {
                value = "";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static JSONArray resolveUrls(JSONArray urls) {
        if (urls == null) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < urls.length(); i++) {
            out.put(resolveUrl(urls.optString(i)));
        }
        return out;
    }

    public static boolean needsConversion(JSONArray urls) {
        return containsMacroUrl(urls);
    }

    public static JSONArray convert(JSONArray urls) {
        return resolveUrls(urls);
    }
}
